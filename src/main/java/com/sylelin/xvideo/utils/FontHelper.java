/*
 * Keeps one shared list of the app's built-in fonts and turns those entries into typefaces and
 * preview icons. The single instance is created when the class loads, and its constructor fills
 * the list once. getFontList hands callers their own list of the same entries. The static loadFont
 * and loadFontIcon methods then read one entry's package name, built-in flag, asset path and icon
 * resource id.
 */
package com.sylelin.xvideo.utils;

import android.graphics.Typeface;
import android.widget.ImageView;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.bean.StoreOnlineBean;
import com.zentetec.common.ComponentContext;

import java.util.ArrayList;

public class FontHelper {
    private static final String TAG = FontHelper.class.getSimpleName();

    /**
     * Created eagerly during class initialization, so the built-in list exists before getInstance
     * can return.
     */
    private static FontHelper mInstance = new FontHelper();
    /**
     * loadFont matches this marker to return the system default typeface instead of reading an
     * asset.
     */
    public static final String DEFAULT_FONT_PKG_NAME = "DEFAULT";
    /**
     * Every built-in entry except the default gets its package name by adding a font name to this
     * prefix.
     */
    private static final String FONT_PKG_NAME_PREFIX = "com.photocollage.grid.font.plugins.";

    /**
     * EN:
     * list of buildin fonts
     * CN: 内置字体  列表
     */
    private ArrayList<StoreOnlineBean> mBuildFontList;

    public static FontHelper getInstance() {
        return mInstance;
    }

    private FontHelper() {
        init();
    }

    private void init() {
        // buildin
        mBuildFontList = new ArrayList<>();
        // loadBuildinFont builds a fresh list each call, so this is the only place the instance
        // list is filled.
        mBuildFontList.addAll(loadBuildinFont());

    }

    /**
     * EN:
     * return a copy of the buildin font list
     *
     * CN: 返回内置字体列表
     *
     * @return
     */
    public ArrayList<StoreOnlineBean> getFontList() {
        // The returned list is new, so adding, removing or reordering in it leaves mBuildFontList
        // unchanged. The entry objects are shared, so setter calls on them are seen by later
        // callers.
        ArrayList<StoreOnlineBean> fontList = new ArrayList<>();
        fontList.addAll(mBuildFontList);
        return fontList;
    }

    public static Typeface loadFont(StoreOnlineBean online) {
        // This test must come first because the default entry is marked built-in but has no asset
        // name.
        if (DEFAULT_FONT_PKG_NAME.equals(online.getPkgName())) {
            return Typeface.DEFAULT;
        } else if (online.isBuildin()) {
            return Typeface.createFromAsset(ComponentContext.getContext().getAssets(),
                    online.getAssetName());
        }

        // Reached for any entry that is neither the default nor built-in, so callers must handle a
        // null typeface.
        return null;
    }

    public static void loadFontIcon(StoreOnlineBean online, ImageView iconImage) {
        if (online == null) {
            return;
        }
        // A resource id of 0 or less leaves the ImageView unchanged, so it keeps whatever image it
        // showed before.
        if (online.getResIconName() > 0) {
            iconImage.setImageResource(online.getResIconName());
        }

    }

    /**
     * EN:
     * build in  font list
     *
     * CN: 内置字体列表
     *
     * @return
     */
    private ArrayList<StoreOnlineBean> loadBuildinFont() {
        // Builds six entries, default first, and getFontList returns them in this order. Asset
        // names are paths inside the app's assets folder.
        ArrayList<StoreOnlineBean> buildinFontList = new ArrayList<>();
        StoreOnlineBean defaultFont = new StoreOnlineBean();
        defaultFont.setPkgName(DEFAULT_FONT_PKG_NAME);
        defaultFont.setBuildin(true);
        defaultFont.setResIconName(R.drawable.robot);
        buildinFontList.add(defaultFont);
        StoreOnlineBean blackopsone = new StoreOnlineBean();
        blackopsone.setPkgName(FONT_PKG_NAME_PREFIX + "blackopsone");
        blackopsone.setBuildin(true);
        blackopsone.setResIconName(R.drawable.blackopsone);
        blackopsone.setAssetName("fonts/BlackOpsOne-Regular.ttf");
        buildinFontList.add(blackopsone);
        StoreOnlineBean font2 = new StoreOnlineBean();
        font2.setPkgName(FONT_PKG_NAME_PREFIX + "Righteous-Regular");
        font2.setBuildin(true);
        font2.setResIconName(R.drawable.righteous);
        font2.setAssetName("fonts/Righteous-Regular.ttf");
        buildinFontList.add(font2);
        StoreOnlineBean font3 = new StoreOnlineBean();
        font3.setPkgName(FONT_PKG_NAME_PREFIX + "UnifrakturMaguntia-Book");
        font3.setBuildin(true);
        font3.setResIconName(R.drawable.unifrakturmaguntia);
        font3.setAssetName("fonts/UnifrakturMaguntia-Book.ttf");
        buildinFontList.add(font3);
        StoreOnlineBean font4 = new StoreOnlineBean();
        font4.setPkgName(FONT_PKG_NAME_PREFIX + "MysteryQuest-Regular");
        font4.setBuildin(true);
        font4.setResIconName(R.drawable.mystery);
        font4.setAssetName("fonts/MysteryQuest-Regular.ttf");
        buildinFontList.add(font4);
        StoreOnlineBean font5 = new StoreOnlineBean();
        font5.setPkgName(FONT_PKG_NAME_PREFIX + "CabinSketch-Bold");
        font5.setBuildin(true);
        font5.setResIconName(R.drawable.cabin);
        font5.setAssetName("fonts/CabinSketch-Bold.ttf");
        buildinFontList.add(font5);
        return buildinFontList;
    }

}
