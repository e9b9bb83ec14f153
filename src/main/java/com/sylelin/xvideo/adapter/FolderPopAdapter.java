/*
 * Binds the rows of a folder popup and sends each tap to a FolderListener callback. All four row
 * kinds use one layout, and each kind sets its own text, icons, colours and click listener. Two
 * flags decide what a tap does. mIsChangeFolder is fixed at construction and makes the list a
 * destination picker. mIsManage starts false and is flipped by the manage row. Taps that pick or
 * change a folder dismiss the popup. Delete, rename and add taps only ask the listener to open a
 * window and leave the popup open.
 */
package com.sylelin.xvideo.adapter;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.bean.FolderInfoBean;
import com.sylelin.xvideo.bean.FolderManageEvent;
import com.sylelin.xvideo.utils.FontUtil;
import com.sylelin.xvideo.video.FolderListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class FolderPopAdapter extends BaseMultiItemQuickAdapter<FolderInfoBean, BaseViewHolder> {
    /**
     * The item type of each FolderInfoBean is matched against these values, and that picks which
     * case in convert binds the row.
     */
    public static final int FOLDER_DEFAULT = 0;
    public static final int FOLDER_USER = 1;
    public static final int FOLDER_NEW = 2;
    public static final int FOLDER_MANAGE = 3;

    private Context mContext;

    private FolderListener mFolderListener;

    /**
     * Set once in the constructor. When true, default and user rows report onFolderChange instead
     * of onFolderSelected, and the new-folder and manage rows are greyed out.
     */
    private boolean mIsChangeFolder;

    /**
     * Starts false and is changed only by the manage row's click listener, not by the constructor
     * or any setter.
     */
    private boolean mIsManage;
    private PopupWindow mPopupWindow;

    public FolderPopAdapter(Context context, FolderListener listener, PopupWindow popupWindow, boolean isChangeFolder) {
        super(new ArrayList<FolderInfoBean>());
        mContext = context;
        mFolderListener = listener;
        mIsChangeFolder = isChangeFolder;
        mPopupWindow = popupWindow;
        // Every type maps to the same item_folder layout, so the cases differ only in which views
        // they fill and which listeners they attach.
        addItemType(FOLDER_DEFAULT, R.layout.item_folder);
        addItemType(FOLDER_USER, R.layout.item_folder);
        addItemType(FOLDER_NEW, R.layout.item_folder);
        addItemType(FOLDER_MANAGE, R.layout.item_folder);
    }


    @Override
    protected void convert(BaseViewHolder helper, FolderInfoBean item) {
        int type = helper.getItemViewType();
        // indexOf uses equals, so if two items are equal this gives the index of the first one.
        // The value is captured by the click listeners below, so it reflects the list as it was at
        // bind time.
        int position = getData().indexOf(item);
        TextView folderTextView = helper.getView(R.id.item_folder_name);
        FontUtil.setCustomFont(folderTextView);
        switch (type) {
            case FOLDER_DEFAULT:
                folderTextView.setText(item.getFolderName() + " (" + item.getVideoNum() + ")");
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // In change mode only default rows after index 0 can be picked. For
                        // example, a tap on position 0 in change mode matches neither branch and
                        // does nothing.
                        if (mIsChangeFolder && position > 0) {
                            mFolderListener.onFolderChange(item.getFolderName(), item.getFolderPath(), position);
                            mPopupWindow.dismiss();
                        } else if (!mIsManage && !mIsChangeFolder) {
                            mFolderListener.onFolderSelected(item.getFolderName(), item.getVideoNum());
                            mPopupWindow.dismiss();
                        }

                    }
                });

                // This first block picks the colour by change mode. The block below can then
                // override it.
                if (mIsChangeFolder) {
                    folderTextView.setTextColor(position > 0 ? mContext.getResources().getColor(R.color.folder_pop_normal) : mContext.getResources().getColor(R.color.folder_pop_manage_no_permission));
                } else {
                    folderTextView.setTextColor(mContext.getResources().getColor(R.color.folder_pop_normal));
                }

                // The manage mode grey wins over the choice above. When neither mode is on, the
                // normal colour is set again. In change mode without manage mode, the colour from
                // the block above stays.
                if (mIsManage) {
                    folderTextView.setTextColor(mContext.getResources().getColor(R.color.folder_pop_manage_no_permission));
                } else if (!mIsChangeFolder) {
                    folderTextView.setTextColor(mContext.getResources().getColor(R.color.folder_pop_normal));
                }
                break;
            //用户创建的文件夹
            case FOLDER_USER:
                folderTextView.setText(item.getFolderName() + " (" + item.getVideoNum() + ")");
                ImageView mFolderDeleteIcon = helper.getView(R.id.item_delete_folder);
                ImageView mFolderManageIcon = helper.getView(R.id.item_manage_folder);
                // Delete and manage icons show only in manage mode. When hidden, the delete icon
                // is GONE and frees its space, while the manage icon is INVISIBLE and keeps its
                // space.
                if (mIsManage) {
                    mFolderDeleteIcon.setVisibility(View.VISIBLE);
                    mFolderDeleteIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mFolderListener.onFolderDeleteWindow(item.getFolderName());
                        }
                    });
                    mFolderManageIcon.setVisibility(View.VISIBLE);
                } else {
                    mFolderDeleteIcon.setVisibility(View.GONE);
                    mFolderManageIcon.setVisibility(View.INVISIBLE);
                }
                //click
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Change mode is checked before manage mode, so a change-folder popup
                        // never opens the rename window.
                        if (mIsChangeFolder) {
                            mFolderListener.onFolderChange(item.getFolderName(), item.getFolderPath(), position);
                            mPopupWindow.dismiss();
                        } else {
                            if (mIsManage) {
                                Log.d("yyyy", "onFolderRenameWindow: ");
                                mFolderListener.onFolderRenameWindow(item.getFolderName(), item.getFolderPath(), position);
                            } else {
                                mFolderListener.onFolderSelected(item.getFolderName(), item.getVideoNum());
                                mPopupWindow.dismiss();
                            }
                        }
                    }
                });
                break;

            case FOLDER_NEW:
                folderTextView.setText(item.getFolderName());
                helper.getView(R.id.item_new_folder).setVisibility(View.VISIBLE);

                // In manage mode the listener is cleared, so a recycled row cannot keep an earlier
                // add listener.
                if (mIsManage) {
                    helper.setImageResource(R.id.item_new_folder, R.drawable.ic_add_folder_disabled);

                    helper.itemView.setOnClickListener(null);
                } else {
                    helper.setImageResource(R.id.item_new_folder, R.drawable.ic_add_folder);

                    helper.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The flags are read again at tap time, because mIsManage can change
                            // after this row was bound. The listener is still attached in change
                            // mode but returns early there.
                            if (mIsManage || mIsChangeFolder) {
                                return;
                            }
                            mFolderListener.onFolderAddWindow();
                        }
                    });
                }

                if (mIsChangeFolder) {
                    folderTextView.setTextColor(mContext.getResources().getColor(R.color.folder_pop_manage_no_permission));
                } else {
                    folderTextView.setTextColor(mContext.getResources().getColor(R.color.folder_pop_normal));
                }
                break;

            case FOLDER_MANAGE:
                folderTextView.setText(item.getFolderName());
                ImageView folderManageIcon = helper.getView(R.id.item_manage_folder);
                folderManageIcon.setVisibility(View.VISIBLE);

                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mIsChangeFolder) {
                            return;
                        } else {
                            if (mIsManage) {
                                // Leaving manage mode closes the popup instead of rebinding the
                                // rows.
                                mIsManage = false;

                                mPopupWindow.dismiss();

                            } else {
                                // Entering manage mode only sets the flag and posts a
                                // FolderManageEvent. The icons and colours for manage mode appear
                                // once the rows are bound again.
                                mIsManage = true;

                                EventBus.getDefault().post(new FolderManageEvent());
                            }
                        }
                    }
                });

                // Context.getDrawable needs API 21. Below that, the manage row keeps the folder
                // name set above and its default icon.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (mIsManage) {
                        folderManageIcon.setImageDrawable(mContext.getDrawable(R.drawable.ic_manage_done));
                        folderTextView.setText(mContext.getString(R.string.manage_done));
                    } else {
                        folderManageIcon.setImageDrawable(mContext.getDrawable(R.drawable.ic_manage_folder));
                        folderTextView.setText(mContext.getString(R.string.manage_album));
                    }
                }

                // Greyed in change mode, where a tap on this row returns without acting.
                if (mIsChangeFolder) {
                    folderTextView.setTextColor(mContext.getResources().getColor(R.color.folder_pop_manage_no_permission));
                } else {
                    folderTextView.setTextColor(mContext.getResources().getColor(R.color.folder_pop_normal));
                }
                break;
        }
    }

}
