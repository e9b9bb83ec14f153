package com.sylelin.xvideo.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.sylelin.xvideo.R;
import com.zentetec.common.ComponentContext;
import com.zentetec.common.log.DLog;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils {

    public static final String TYPE_VIDEO = "video/*";//视频
    public static final String TYPE_IMAGE = "image/*";//图片

    /**
     * Caps how many apps the video and link lists collect and how many preferred-array entries
     * they read, so share_file_app and share_link_app need at least seven entries; with fewer, the
     * index error is caught and the lists are left part filled.
     */
    private static final int SHARE_APP = 7;
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShareType {
    }

    /**
     * 调用系统默认的分享视频途径，包括蓝牙，gmail等
     * @param context           context
     * @param path              视频或者图片路径
     * @param type              类型，视频或者图片
     */
    public static void startShareIntent(Context context, String path, String type) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType(type);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_description));
            shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_tags));
            Uri uri;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, ComponentContext.getPackageName(), new File(path));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(new File(path));
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // Only the two known MIME types open a chooser, each with its own title; for any other
            // type the intent is built and then dropped without starting anything.
            if(TYPE_VIDEO.equals(type)){
                context.startActivity(Intent.createChooser(shareIntent, "Share Video"));
            } else if(TYPE_IMAGE.equals(type)){
                context.startActivity(Intent.createChooser(shareIntent, "Share Screen Capture"));
            }

            if(TYPE_VIDEO.equals(type)){
                int duration = VideoUtils.getDuration(path);
                if((duration/1000) > 60){
                    int time = duration/1000;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a bad path or no handler, is only printed, so the caller gets
            // no sign that sharing did not start.
            e.printStackTrace();
        }
    }


    /**
     * Shares several images in one ACTION_SEND_MULTIPLE chooser, with one URI per path in list
     * order and the same version split as single-file sharing. There is no try block, so an
     * exception from getUriForFile or startActivity reaches the caller. An empty list still opens
     * the chooser, with an empty stream list.
     */
    public static void shareImageList(Context context,List<String> list){
        Intent intent=new Intent();
        ArrayList<Uri> arrayList = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            for (String path : list){

                arrayList.add(FileProvider.getUriForFile(context,ComponentContext.getPackageName(),new File(path)));
            }
        } else {
            for (String path : list){
                Uri uri = Uri.fromFile(new File(path));
                arrayList.add(uri);
            }

        }

        intent.putExtra(Intent.EXTRA_SUBJECT,context.getString(R.string.share_description));
        intent.putExtra(Intent.EXTRA_TEXT,context.getString(R.string.share_tags));
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        // The declared type is image/png whatever the file extensions are.
        intent.setType("image/png");
        // Grants both read and write access on the content URIs to whichever app the user picks.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayList);
        context.startActivity(Intent.createChooser(intent, "Share Screen Capture"));
    }

    /**
     * 分享视频到具体哪个应用app
     * 必须加包名
     * @param context
     * @param packgeName
     * @param path
     */
    public static void startShareIntentForPackgeName(Context context, String packgeName, String path) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_description));
            shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_tags));
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, ComponentContext.getPackageName(), new File(path));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(new File(path));
            }

            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // setPackage limits delivery to that one app, with no chooser. If the app is not
            // installed or takes no video send, startActivity throws ActivityNotFoundException,
            // which the empty catch swallows.
            shareIntent.setPackage(packgeName);
            context.startActivity(shareIntent);

            int duration = VideoUtils.getDuration(path);
            if((duration/1000) > 60){
                int time = duration/1000;
            }
        } catch (Exception e) {
        }
    }

    /**
     * 调用系统分享分享app的分享链接，从所有应用中自动选择
     * @param context
     * @param content
     */
    public static void shareAppLink(Context context,  String content) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_description));
            shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_tags));
            shareIntent.putExtra(Intent.EXTRA_TEXT, content);

            // A text-only send, so no URI permission flags are set.
            context.startActivity(Intent.createChooser(shareIntent, "Share App"));

        } catch (Exception e) {
        }
    }

    /**
     * 调用系统默认分享消息的方式，分享app链接
     * @param context
     * @param packgeName        应用的包名
     * @param content
     */
    public static void shareAppLinkForPackgeName(Context context, String packgeName, String content) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_description));
            shareIntent.putExtra(Intent.EXTRA_TEXT, content);
            // As with video, a missing or unsuitable target package makes startActivity throw, and
            // the empty catch hides it.
            shareIntent.setPackage(packgeName);
            context.startActivity(shareIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Icons indexed in step with the share_file_app string array: shareDrawable[i] is shown for
     * the package at array[i], so reordering one without the other pairs apps with the wrong
     * icons.
     */
    private static final int[] shareDrawable = new int[]{R.drawable.youtube,R.drawable.tiktok,R.drawable.facebook,R.drawable.twitch,R.drawable.whatsapp,R.drawable.twitter,R.drawable.line,R.drawable.messenger,R.drawable.gmail,R.drawable.messaging,R.drawable.bluetooth};
    /**
     * Same index pairing, but with the share_link_app array.
     */
    private static final int[] shareLinkDrawable = new int[]{R.drawable.facebook,R.drawable.twitch,R.drawable.whatsapp,R.drawable.twitter,R.drawable.line,R.drawable.messenger,R.drawable.gmail,R.drawable.messaging,R.drawable.bluetooth};


    /**
     * 获取分享应用列表
     * @param context
     * @param listDraw      应用图标列表
     * @param listPackage   应用包名
     */
    public static void getSendVideoShareList(Context context, ArrayList<Drawable> listDraw, ArrayList<String> listPackage) {
        // Records only the packages added during this call, kept apart from listPackage, which may
        // already hold entries from the caller.
        ArrayList<String> listCompare = new ArrayList<>();

        String[] array = context.getResources().getStringArray(R.array.share_file_app);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        // Flags 0 returns every activity that accepts a video send, in the order PackageManager
        // gives.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);

        //默认的系统应用图标
        PackageManager packageManager = ComponentContext.getContext().getPackageManager();
        Drawable defaultIcon = resInfo.isEmpty() ? null :
                packageManager.getApplicationIcon(resInfo.get(0).activityInfo.applicationInfo);

        try {
            if (!resInfo.isEmpty()) {
                // The first pass walks the preferred names in array order, so output follows that
                // order rather than resolver order. Each entry is lowercased and then matched
                // exactly against package names.
                for (int i = 0; i < SHARE_APP; i++) {
                    String packageName = array[i].toLowerCase();

                    for (int j = 0; j < resInfo.size(); j++) {
                        ResolveInfo ri = resInfo.get(j);
                        String packname = ri.activityInfo.packageName;
                        // A package with several send activities appears several times in resInfo;
                        // the listPackage check keeps one entry per package.
                        if (TextUtils.equals(packname, packageName) && !listPackage.contains(packname)) {
                            // Context.getDrawable(int) needs API 21, so below Lollipop no
                            // preferred app is added and the padding pass supplies every entry.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                listDraw.add(context.getDrawable(shareDrawable[i]));
                                listPackage.add(packname);

                                listCompare.add(packname);
                            }
                        }
                    }
                }
                int loadSize = resInfo.size();
                int storeSize = listDraw.size();
                // Padding runs only while fewer than SHARE_APP icons are stored and resolvers
                // remain. Example: with three preferred apps found and ten resolvers, other
                // packages are appended in resolver order until listCompare reaches seven, so four
                // more are added.
                if (storeSize < SHARE_APP && loadSize > storeSize) {
                    for (ResolveInfo resolveInfo : resInfo) {
                        // The size check sits after this continue, so it runs only after an add
                        // and stops the loop right after the seventh package.
                        if (listCompare.contains(resolveInfo.activityInfo.packageName)) {
                            continue;
                        }
                        // loadIcon gives the resolver's own icon rather than a bundled drawable.
                        listDraw.add(resolveInfo.loadIcon(context.getPackageManager()));
                        listPackage.add(resolveInfo.activityInfo.packageName);

                        listCompare.add(resolveInfo.activityInfo.packageName);
                        if (listCompare.size() >= SHARE_APP) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 获取分享应用列表
     * @param context
     * @param listDraw      应用图标列表
     * @param listPackage   应用包名
     */
    public static void getSendAppLinkShareList(Context context, ArrayList<Drawable> listDraw, ArrayList<String> listPackage) {
        ArrayList<String> listCompare = new ArrayList<>();

        // Same two-pass build as the video list, but over text/plain resolvers, the share_link_app
        // names and shareLinkDrawable icons.
        String[] array = context.getResources().getStringArray(R.array.share_link_app);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);

        //默认的系统应用图标
        PackageManager packageManager = ComponentContext.getContext().getPackageManager();
        Drawable defaultIcon = resInfo.isEmpty() ? null :
                packageManager.getApplicationIcon(resInfo.get(0).activityInfo.applicationInfo);

        try {
            if (!resInfo.isEmpty()) {
                for (int i = 0; i < SHARE_APP; i++) {
                    String packageName = array[i].toLowerCase();

                    for (int j = 0; j < resInfo.size(); j++) {
                        ResolveInfo ri = resInfo.get(j);
                        String packname = ri.activityInfo.packageName;
                        if (TextUtils.equals(packname, packageName) && !listPackage.contains(packname)) {
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                listDraw.add(context.getDrawable(shareLinkDrawable[i]));
                                listPackage.add(packname);

                                listCompare.add(packname);
                            }
                        }
                    }
                }
                int loadSize = resInfo.size();
                int storeSize = listDraw.size();
                // Padding starts whenever fewer icons than array entries are stored, while the
                // loop still stops at SHARE_APP collected packages. The size check runs for every
                // resolver, including skipped ones.
                if (storeSize < array.length && loadSize > storeSize) {
                    for (ResolveInfo resolveInfo : resInfo) {
                        if (!listCompare.contains(resolveInfo.activityInfo.packageName)) {
                            listDraw.add(resolveInfo.loadIcon(context.getPackageManager()));
                            listPackage.add(resolveInfo.activityInfo.packageName);

                            listCompare.add(resolveInfo.activityInfo.packageName);
                        }
                        if (listCompare.size() >= SHARE_APP) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 获取分享应用列表
     * @param context
     * @param listDraw      应用图标列表
     * @param listPackage   应用包名
     */
    public static void getThreeSortShare(Context context, ArrayList<Drawable> listDraw, ArrayList<String> listPackage) {
        ArrayList<String> listCompare = new ArrayList<>();

        // The preferred array sets both order and cap here: every entry is checked, and padding
        // stops when listCompare reaches array.length.
        String[] array = context.getResources().getStringArray(R.array.three_share_packagename);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);

        //默认的系统应用图标
        PackageManager packageManager = ComponentContext.getContext().getPackageManager();
        Drawable defaultIcon = resInfo.isEmpty() ? null :
                packageManager.getApplicationIcon(resInfo.get(0).activityInfo.applicationInfo);

        try {
            if (!resInfo.isEmpty()) {
                for (int i = 0; i < array.length; i++) {
                    String packageName = array[i].toLowerCase();

                    for (int j = 0; j < resInfo.size(); j++) {
                        ResolveInfo ri = resInfo.get(j);
                        String packname = ri.activityInfo.packageName;
                        // Logs each resolved package name once, during the first pass of the outer
                        // loop.
                        if(i == 0){
                            DLog.d("ShareUtils","包名： "+packname);
                        }
                        if (TextUtils.equals(packname, packageName) && !listPackage.contains(packname)) {
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                // The first preferred entry gets the youtube icon and the second
                                // the tiktok icon.
                                if(i == 0){
                                    listDraw.add(context.getDrawable(R.drawable.youtube));
                                } else if(i == 1){
                                    listDraw.add(context.getDrawable(R.drawable.tiktok));
                                }

                                listPackage.add(packname);

                                listCompare.add(packname);
                            }
                        }
                    }
                }
                int loadSize = resInfo.size();
                int storeSize = listDraw.size();
                if (storeSize < array.length && loadSize > storeSize) {
                    for (ResolveInfo resolveInfo : resInfo) {
                        if (!listCompare.contains(resolveInfo.activityInfo.packageName)) {
                            listDraw.add(resolveInfo.loadIcon(context.getPackageManager()));
                            listPackage.add(resolveInfo.activityInfo.packageName);

                            listCompare.add(resolveInfo.activityInfo.packageName);
                        }
                        // Example: with a two-entry array and only the first entry matched, the
                        // matched resolver is skipped, one other resolver is appended and the loop
                        // stops.
                        if (listCompare.size() >= array.length) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

}
