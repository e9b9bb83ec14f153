/*
 * Keeps an in-memory catalogue of video files grouped by folder, plus the folder rows shown in the
 * UI. getAllVideo scans a fixed path order: originals, then edited, then the game folder when the
 * preference allows it, then the user-added folders that still exist. Each folder becomes one
 * inner list of mAllVideoInfosList, and all are flattened into mAllVideoInfos sorted newest first.
 * getFolderInfo reads those inner lists by index, so it must run after getAllVideo against the
 * same preference state. The refresh methods have the media scanner index files, then rebuild both
 * structures, and some post EventBus events.
 */
package com.sylelin.xvideo.video;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.sylelin.net.preference.SPDataManager;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.bean.FolderInfoBean;
import com.sylelin.xvideo.bean.NotifityRecord;
import com.sylelin.xvideo.bean.VideoEditSuccessEvent;
import com.sylelin.xvideo.bean.VideoInfo;
import com.sylelin.xvideo.bean.VideoMoveEvent;
import com.sylelin.xvideo.record.GlobalConfig;
import com.sylelin.xvideo.utils.AndroidDevice;
import com.sylelin.xvideo.utils.VideoHelper;
import com.zentetec.common.ComponentContext;
import com.zentetec.common.log.DLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoInfoManager {

    /**
     * Directory paths are read once from GlobalConfig when the class loads and are shared by all
     * instances.
     */
    public static final String DIRECTORY_ORIGINGAL = GlobalConfig.getOringinalVideoDirectory();
    public static final String DIRECTORY_EDITED = GlobalConfig.getEditedVideoDirectory();
    public static final String DIRECTORY_GAME = GlobalConfig.getGameVideoDirectory();

    //视频文件夹名称
    public String FOLDER_NAME_ALL = ComponentContext.getContext().getString(R.string.folder_all_videos);
    /**
     * Display names for the fixed and action folder rows come from string resources when the
     * instance is built, so they follow the locale at that time.
     */
    public String FOLDER_NAME_ORIGINAL = ComponentContext.getContext().getString(R.string.folder_origin_videos);

    public String FOLDER_NAME_EDITED = ComponentContext.getContext().getString(R.string.folder_edit_videos);
    public String FOLDER_NAME_GAME = ComponentContext.getContext().getString(R.string.folder_game_videos);
    public String FOLDER_NEW_FOLDER = ComponentContext.getContext().getString(R.string.folder_new_album);
    public String FOLDER_MANAGE_FOLDER = ComponentContext.getContext().getString(R.string.folder_manage_album);




    /**
     * Created lazily by getInstance and cleared by destroy. There is no other caching of
     * instances.
     */
    private static VideoInfoManager mInstance;
    /**
     * Kept for the instance's lifetime. Scans use its application context.
     */
    private Context mContext;
    /**
     * One inner list per path from getFilePathList, in the same order. Index 0 holds originals, 1
     * edited, and user folders start at 2, or at 3 when the game folder is present.
     */
    private ArrayList<ArrayList<VideoInfo>> mAllVideoInfosList;
    /**
     * Every video from all folders, sorted by modified time with the newest first.
     */
    private ArrayList<VideoInfo> mAllVideoInfos;

    private ArrayList<FolderInfoBean> mFolderInfoData;
    //视频界面现在处于哪个文件夹
    private String mDirectoryNow = FOLDER_NAME_ALL;

    /**
     * A Handler built without a Looper argument binds to the constructing thread's Looper. The
     * first getInstance call must therefore come from a thread with a Looper, and posted reloads
     * run on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * getAllVideo must come first, because getFolderInfo reads the per-folder lists and the
     * flattened list size.
     */
    public VideoInfoManager(Context context) {
        mContext = context;
        getAllVideo();
        getFolderInfo();
    }

    /**
     * The context is used only on the first call. Later calls return the existing instance and
     * ignore their argument.
     */
    public static VideoInfoManager getInstance(Context context) {
        synchronized (VideoInfoManager.class) {
            if (mInstance == null) {
                mInstance = new VideoInfoManager(context);
            }
            return mInstance;
        }
    }

    /**
     * The next getInstance builds a new instance, which rescans every folder.
     */
    public static void destroy() {
        mInstance = null;
    }

    /**
     * Builds fresh list objects instead of clearing the old ones. Callers still holding previously
     * returned lists keep the old data.
     */
    private void getAllVideo() {
        long start = System.currentTimeMillis();
        mAllVideoInfosList = new ArrayList<>();
        mAllVideoInfos = new ArrayList<>();
        ArrayList<String> pathList = getFilePathList();
        for (String path : pathList) {
            ArrayList<VideoInfo> list = VideoHelper.getVideoThumbnailBeanFromPath(mContext, path);
            mAllVideoInfosList.add(list);
        }
        // Flattens in folder order. Only the sort below sets the final order of mAllVideoInfos.
        for (ArrayList<VideoInfo> list : mAllVideoInfosList) {
            for (VideoInfo info : list) {
                mAllVideoInfos.add(info);
            }
        }
        // The comparator is declared later in the class, but field initializers run before the
        // constructor body, so it is ready by the time this line runs.
        Collections.sort(mAllVideoInfos, comparator);
        long end = System.currentTimeMillis();
        // Logs the total scan time in milliseconds at error level.
        DLog.e("NeedTiem", "need time = " + (end-start) + "ms");
    }

    /**
     * 降序排列
     */
    Comparator<VideoInfo> comparator = new Comparator<VideoInfo>() {
        // Parses each modified-time string as a long on every comparison. For example, 2000
        // against 1000 returns -1, so 2000 sorts first. A non-numeric value throws
        // NumberFormatException and aborts the sort.
        @Override
        public int compare(VideoInfo o1, VideoInfo o2) {
            if (Long.parseLong(o1.getFileModifiedTime()) > Long.parseLong(o2.getFileModifiedTime())) {
                return -1;
            } else if (Long.parseLong(o1.getFileModifiedTime()) == Long.parseLong(o2.getFileModifiedTime())) {
                return 0;
            } else {
                return 1;
            }
        }
    };

    private void getFolderInfo() {
        mFolderInfoData = new ArrayList<>();
        // Rows are appended in display order: all videos, originals, edited, optional game folder,
        // user folders, then the two action rows.
        FolderInfoBean bean = null;
        //全部录像
        bean = new FolderInfoBean();
        bean.setFolderName(FOLDER_NAME_ALL);
        // The all-videos row has an empty path and counts the flattened list.
        bean.setFolderPath("");
        bean.setVideoNum(mAllVideoInfos.size());
        bean.setItemType(0);
        mFolderInfoData.add(bean);
        //原始录像
        bean = new FolderInfoBean();
        bean.setFolderName(FOLDER_NAME_ORIGINAL);
        bean.setFolderPath(DIRECTORY_ORIGINGAL);
        // getFilePathList always adds originals and edited first, so indices 0 and 1 exist
        // whenever that method produced both lists.
        bean.setVideoNum(mAllVideoInfosList.get(0).size());
        bean.setItemType(0);
        mFolderInfoData.add(bean);
        //判断是否为老用户
        dealWithOldUser(mAllVideoInfosList);
        //编辑后的录像
        bean = new FolderInfoBean();
        bean.setFolderName(FOLDER_NAME_EDITED);
        bean.setFolderPath(DIRECTORY_EDITED);
        bean.setVideoNum(mAllVideoInfosList.get(1).size());
        bean.setItemType(0);
        mFolderInfoData.add(bean);

        // Counts the fixed folders ahead of the user folders in mAllVideoInfosList: 2 normally, or
        // 3 when the game folder is included.
        int otherFileNum = 2;

        // This reads the preference again. It must match the value seen by getFilePathList, or
        // every user folder's index shifts by one.
        if (SPDataManager.getHasGameVideoFolder()) {
            //游戏录像
            bean = new FolderInfoBean();
            bean.setFolderName(FOLDER_NAME_GAME);
            bean.setFolderPath(DIRECTORY_GAME);
            bean.setVideoNum(mAllVideoInfosList.get(2).size());
            bean.setItemType(0);
            mFolderInfoData.add(bean);

            otherFileNum = 3;
        }

        //其他同步录像
        String oldData = SPDataManager.getUserAddFolderNameList();
        //只保留仍存在的文件夹
        String existData = "";

        // Rewrites the stored folder list to keep only folders that still exist, each followed by
        // "/". For example, "A/B/" with B deleted is saved as "A/". split drops the trailing empty
        // piece.
        if (!TextUtils.isEmpty(oldData)) {
            String[] folders = oldData.split("/");
            for (int i = 0; i < folders.length; i++) {
                String folderPath = GlobalConfig.BASE_FILE_PATH + File.separator + folders[i];
                File folderFile = new File(folderPath);
                if (folderFile.exists()){
                    existData = existData + folders[i] + "/";
                }
            }
        }
        // Saved even when empty, which clears the preference once no user folder remains.
        SPDataManager.setUserAddFolderNameList(existData);

        // Folders are listed in the same order and with the same existence test as
        // getFilePathList, so position i matches inner list i + otherFileNum. For example, without
        // a game folder, user folder A at position 0 reads list 2.
        if (!TextUtils.isEmpty(existData)) {
            String[] folders = existData.split("/");
            for (int i = 0; i < folders.length; i++) {
                String folderPath = GlobalConfig.BASE_FILE_PATH + File.separator + folders[i];
                File folderFile = new File(folderPath);
                if (folderFile.exists()){
                    bean = new FolderInfoBean();
                    bean.setFolderName(folders[i]);
                    bean.setFolderPath(folderPath + File.separator);
                    bean.setVideoNum(mAllVideoInfosList.get(i + otherFileNum).size());
                    // Item types set here: 0 for the fixed folders, 1 for user folders, and 2 and
                    // 3 for the two trailing action rows.
                    bean.setItemType(1);
                    mFolderInfoData.add(bean);
                }
            }
        }
        //新建文件夹
        bean = new FolderInfoBean();
        // The two action rows carry only a name and a type, with no path or video count.
        bean.setFolderName(FOLDER_NEW_FOLDER);
        bean.setItemType(2);
        mFolderInfoData.add(bean);
        //管理文件夹
        bean = new FolderInfoBean();
        bean.setFolderName(FOLDER_MANAGE_FOLDER);
        bean.setItemType(3);
        mFolderInfoData.add(bean);
    }

    /**
     * Stores the originals' thumbnail paths once, guarded by the isCacheOldUserVideos flag. In
     * either branch the flag is set before storing, so once it is set, later calls store nothing.
     */
    private void dealWithOldUser(ArrayList<ArrayList<VideoInfo>> mAllVideoInfosList) {
        if (mAllVideoInfosList == null || mAllVideoInfosList.size() == 0) {
            return;
        }
        // Only the originals list is used. Its first entry is in the order VideoHelper returned,
        // not the sorted order.
        ArrayList<VideoInfo> videoInfos = mAllVideoInfosList.get(0);

        // Returning early on an empty list leaves the flag unset, so a later scan that finds
        // originals will still store them.
        if (videoInfos.size() == 0) {
            return;
        }

        if (AndroidDevice.isNewUser() == false && SPDataManager.isCacheOldUserVideos() == false) {
            SPDataManager.setCachedOldUserVideos();
            List<String> videoThumbPaths = new ArrayList<>();
            for (VideoInfo info : videoInfos) {  //保存老用户新录像数据
                videoThumbPaths.add(info.getFileThumb().toString());
            }
            // get(0) is safe here because the list was checked to be non-empty above.
            SPDataManager.setOldUserRedDotVideo(videoThumbPaths.get(0));
            SPDataManager.addAllNewVideos(videoThumbPaths);
        }

        if (AndroidDevice.isNewUser() == true && SPDataManager.isCacheOldUserVideos() == false && videoInfos.size() != 0) {
            SPDataManager.setCachedOldUserVideos();
            List<String> videoThumbPaths = new ArrayList<>();
            for (VideoInfo info : videoInfos) {
                videoThumbPaths.add(info.getFileThumb().toString());
            }
            SPDataManager.setOldUserRedDotVideo(videoThumbPaths.get(0));
            SPDataManager.addAllNewVideos(videoThumbPaths);
        }
    }

    /**
     * The order here defines the indices of mAllVideoInfosList. User folders get a trailing
     * separator and are skipped when their directory is missing.
     */
    private ArrayList<String> getFilePathList() {
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(DIRECTORY_ORIGINGAL);
        arrayList.add(DIRECTORY_EDITED);
        if (SPDataManager.getHasGameVideoFolder()) {
            arrayList.add(DIRECTORY_GAME);
        }

        String oldData = SPDataManager.getUserAddFolderNameList();
        if (!TextUtils.isEmpty(oldData)) {
            String[] folders = oldData.split("/");
            for (int i = 0; i < folders.length; i++) {
                String folderPath = GlobalConfig.BASE_FILE_PATH + File.separator + folders[i];
                File folderFile = new File(folderPath);
                if (folderFile.exists()){
                    arrayList.add(folderPath + File.separator);
                }

            }
        }
        return arrayList;
    }

    /**
     * Returns the manager's own list, which is replaced rather than updated on the next reload.
     */
    public ArrayList<ArrayList<VideoInfo>> getAllVideoInfosList() {
        return mAllVideoInfosList;
    }

    public void setAllVideoInfosList(ArrayList<ArrayList<VideoInfo>> allVideoInfosList) {
        mAllVideoInfosList = allVideoInfosList;
    }

    public ArrayList<VideoInfo> getAllVideoInfos() {
        return mAllVideoInfos;
    }

    public void setAllVideoInfos(ArrayList<VideoInfo> allVideoInfos) {
        mAllVideoInfos = allVideoInfos;
    }

    public ArrayList<FolderInfoBean> getFolderInfoData() {
        return mFolderInfoData;
    }

    public void setFolderInfoData(ArrayList<FolderInfoBean> folderInfoData) {
        mFolderInfoData = folderInfoData;
    }

    /**
     * Rebuilds only the videos, so folder counts stay stale until initFolderInfos runs. Call the
     * two in this order, as every refresh path does.
     */
    public void initAllVideoInfosList(){
        getAllVideo();
    }

    public void initFolderInfos(){
        getFolderInfo();
    }

    /**
     * Reloads the lists on the handler's thread, not on the scanner's, once a path is scanned.
     */
    private final MediaScannerConnection.OnScanCompletedListener mReloadAfterScan =
            new MediaScannerConnection.OnScanCompletedListener() {
                // The scanner calls this once per path, so refreshSystemMedia with two paths
                // reloads twice.
                public void onScanCompleted(String path, Uri uri) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            initAllVideoInfosList();
                            initFolderInfos();
                        }
                    });
                }
            };

    /**
     * 添加原始录像和编辑后的录像重新更新数据到系统
     * @param filePath
     * @param filePath1
     */
    public void refreshSystemMedia(String filePath, String filePath1) {
        // Passing null MIME types lets the scanner infer each file's type.
        MediaScannerConnection.scanFile(mContext.getApplicationContext(),
                new String[]{filePath, filePath1}, null, mReloadAfterScan);
    }

    /**
     * 扫描单个文件到系统并重新加载数据
     * @param filePath
     */
    public void scanSingleFile(String filePath) {
        MediaScannerConnection.scanFile(mContext.getApplicationContext(),
                new String[]{filePath}, null, mReloadAfterScan);
    }

        /**
         * 添加录制完成的录像到系统并重新加载数据
         * @param filePath
         */
        public void refreshSystemMediaFromRecord(String filePath) {
            // After the scan, broadcasts a new-video intent with the content URI and stamps the
            // row's DATE_TAKEN with the current time in milliseconds. It then reloads on the
            // handler thread and posts NotifityRecord with the scanned path.
            MediaScannerConnection.scanFile(mContext.getApplicationContext(),
                    new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Intent broadcastIntent = new Intent("android.hardware.action.NEW_VIDEO", uri);
                            ComponentContext.getContext().sendBroadcast(broadcastIntent);

                            // Any failure of the update is swallowed, so the broadcast, reload and
                            // event still happen.
                            try {
                                ContentResolver cr = ComponentContext.getContext().getContentResolver();
                                ContentValues cv = new ContentValues();
                                cv.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                                cr.update(uri, cv, null, null);
                            } catch (Throwable e) {
                            }
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    initAllVideoInfosList();
                                    initFolderInfos();
                                    EventBus.getDefault().post(new NotifityRecord(path));
                                }
                            });
                        }
                    });
        }

    /**
     * 添加编辑后的录像到系统并重新加载数据
     * @param filePath
     */
    public void refreshSystemMediaFromEdit(String filePath) {
        refreshSystemMediaFromEdit(filePath, false);
    }

    /**
     * 添加编辑后的录像到系统，延时重新加载数据
     * @param filePath
     * @param rename
     */
    public void refreshSystemMediaFromEdit(String filePath, final boolean rename) {
        MediaScannerConnection.scanFile(mContext.getApplicationContext(),
                new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Intent broadcastIntent = new Intent("android.hardware.action.NEW_VIDEO", uri);
                        ComponentContext.getContext().sendBroadcast(broadcastIntent);

                        try {
                            ContentResolver cr = ComponentContext.getContext().getContentResolver();
                            ContentValues cv = new ContentValues();

                            cv.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());

                            cr.update(uri, cv, null, null);
                        } catch (Throwable e) {
                        }
                        // Clears every pending runnable on the shared handler, including reloads
                        // queued by the other refresh methods. For example, two edits whose scans
                        // finish one second apart produce a single reload and event, three seconds
                        // after the second.
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initAllVideoInfosList();
                                initFolderInfos();
                                // The rename flag is passed through to subscribers unchanged.
                                EventBus.getDefault().post(new VideoEditSuccessEvent(rename));
                            }
                        }, 3000);

                    }
                });

    }

    /**
     * Unlike the other refresh paths, this reloads and posts VideoMoveEvent directly on the
     * scanner's callback thread, not through mHandler.
     */
    public void refreshSystemMediaFromMove(String filePath) {
        MediaScannerConnection.scanFile(mContext.getApplicationContext(),
                new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Intent broadcastIntent = new Intent("android.hardware.action.NEW_VIDEO", uri);
                        ComponentContext.getContext().sendBroadcast(broadcastIntent);

                        try {
                            ContentResolver cr = ComponentContext.getContext().getContentResolver();
                            ContentValues cv = new ContentValues();

                            cv.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());

                            cr.update(uri, cv, null, null);
                        } catch (Throwable e) {
                        }

                        initAllVideoInfosList();
                        initFolderInfos();
                        EventBus.getDefault().post(new VideoMoveEvent());
                    }
                });
    }

    /**
     * Holds which folder the video screen shows. It defaults to the all-videos name, and nothing
     * here reads it to filter data.
     */
    public String getDirectoryNow() {
        return mDirectoryNow;
    }

    public void setDirectoryNow(String directoryNow) {
        mDirectoryNow = directoryNow;
    }
}
