package cn.jpush.android.channel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.io.AppUtils;
import cn.jpush.android.io.FileUtils;

public class NotificationCompat {

    /**
     * Resolves the large icon of a notification. In order it tries a local image file, a drawable
     * resource of this app, the launcher icon of another installed app and finally this app's own
     * icon. The holder's type is 100 for a bitmap, 101 for a resource id and 102 for an icon.
     */
    public static ImageHolder loadLargeIcon(Context context, String channelId,
                                            String packageName, String iconName, String extra) {
        String TAG = decodeString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2")
                .intern();
        ImageHolder imageHolder = new ImageHolder();
        String iconDirPath = "";
        int iconResId = 0;
        try {
            // Only a non-empty channelId enables the iconName lookups. With an empty one,
            // iconDirPath stays "" and iconResId stays 0, so resolution falls through to the
            // package and own-icon steps.
            if (!TextUtils.isEmpty(channelId)) {
                if (!TextUtils.isEmpty(iconName)) {
                    // A name accepted by AppUtils.isValid is resolved to a file path through
                    // getDeepLinkTarget. Any other name is looked up as a drawable of this app's
                    // own package, and getIdentifier gives 0 when none exists.
                    if (AppUtils.isValid(iconName)) {
                        iconDirPath = getDeepLinkTarget(JPushConstants.mApplicationContext, iconName);
                    } else {
                        iconResId = JPushConstants.mApplicationContext.getResources()
                                .getIdentifier(iconName,
                                decodeString("\uafdd\u29f2\u84d7\uff88\uafd8\u29e2\u84da\uff9a")
                                .intern(), JPushConstants.mApplicationContext.getPackageName());
                    }
                }
            } else {
                Logger.d(TAG,
                        decodeString("\uafca\u29ef\u84c3\uff8d\uafda\u29e5\u8496\uff96\uafca\u29a0\u84d3\uff92\uafc9\u29f4\u84cf\uffd3\uafd7\u29e5\u84d3\uff9b\uaf99\u29ee\u84d9\uff8b\uaf99\u29e4\u84df\uff86\uaf99\u29f3\u84db\uff9e\uafd5\u29ec\u8496\uff96\uafda\u29ef\u84d8")
                        .intern());
            }
        } catch (Throwable e) {
            // A failure here is logged and swallowed. The later steps still run with whatever
            // iconDirPath or iconResId was set before it.
            Logger.d(TAG,
                    decodeString("\uafd5\u29ef\u84d7\uff9b\uaf99\u29f3\u84db\uff9e\uafd5\u29ec\u8496\uff96\uafda\u29ef\u84d8\uffdf\uafdf\u29e1\u84df\uff93\uafdc\u29e4\u848c")
                    .intern() + e.getMessage());
        }
        if (!TextUtils.isEmpty(iconDirPath)) {
            Bitmap bitmap = null;
            try {
                if (FileUtils.isFileExists(iconDirPath)) {
                    // decodeFile returns null for a file it cannot decode, so the path is retried
                    // as an Icon instead of failing outright.
                    bitmap = BitmapFactory.decodeFile(iconDirPath);
                }
                if (bitmap != null) {
                    Logger.d(TAG,
                            decodeString("\uafca\u29e5\u84c2\uffdf\uafca\u29ed\u84d7\uff93\uafd5\u29a0\u84df\uff9c\uafd6\u29ee\u8496\uff88\uafd0\u29f4\u84de\uffdf\uafc9\u29e1\u84c2\uff97\uaf99\u29e2\u84df\uff8b\uafd4\u29e1\u84c6\uffc5")
                            .intern() + bitmap);
                    imageHolder.setRequestCode(100);
                    imageHolder.setBitmap(bitmap);
                    return imageHolder;
                }
                Logger.d(TAG,
                        decodeString("\uafd7\u29ef\u84c2\uffdf\uafca\u29e5\u84c2\uffdf\uafca\u29ed\u84d7\uff93\uafd5\u29a0\u84df\uff9c\uafd6\u29ee\u8496\uff9d\uafc0\u29a0\u84d4\uff96\uafcd\u29ed\u84d7\uff8f")
                        .intern());
                // Icon.createWithFilePath is only available from API 23 on
                if (Build.VERSION.SDK_INT >= 23) {
                    Icon icon = loadIconFromFile(iconDirPath);
                    if (icon != null) {
                        Logger.d(TAG,
                                decodeString("\uafca\u29e5\u84c2\uffdf\uafca\u29ed\u84d7\uff93\uafd5\u29a0\u84df\uff9c\uafd6\u29ee\u8496\uff8c\uafcc\u29e3\u84d5\uff9a\uafca\u29f3\u8496\uff9d\uafc0\u29a0\u84c6\uff9e\uafcd\u29e8\u848c")
                                .intern() + iconDirPath);
                        imageHolder.setRequestCode(102);
                        // setTag carries the Icon for request code 102.
                        imageHolder.setTag(icon);
                        return imageHolder;
                    }
                }
            } catch (Throwable e) {
                // Errors in the file step are not fatal; resolution goes on with the resource id.
                Logger.w(TAG,
                        decodeString("\uafcb\u29e5\u84c5\uff90\uafcc\u29f2\u84d5\uff9a\uaf99\u29ee\u84d9\uff8b\uaf99\u29e6\u84d9\uff8a\uafd7\u29e4\u8496\uff88\uafd0\u29f4\u84de\uffdf\uafca\u29e4\u84d5\uff9e\uafcb\u29e4\u8496\uff8f\uafd8\u29f4\u84de")
                        .intern());
            }
        }
        // 0 is the not-found value of getIdentifier, so this also covers a name lookup that failed
        // or never ran.
        if (iconResId != 0) {
            imageHolder.setRequestCode(101);
            // setSize carries the resource id for request code 101.
            imageHolder.setSize(iconResId);
            Logger.d(TAG,
                    decodeString("\uafca\u29e5\u84c2\uffdf\uafca\u29ed\u84d7\uff93\uafd5\u29a0\u84df\uff9c\uafd6\u29ee\u8496\uff8c\uafcc\u29e3\u84d5\uff9a\uafca\u29f3\u8496\uff9d\uafc0\u29a0\u84c4\uff9a\uafca\u29c9\u84d2\uffc5")
                    .intern() + iconResId
                    + decodeString("\uaf95\u29f2\u84d3\uff8c\uaff7\u29e1\u84db\uff9a\uaf83")
                    .intern() + iconName);
            return imageHolder;
        }
        // Another app's icon is only tried for a different package. An empty name or this app's
        // own package skips straight to this app's icon.
        if (!TextUtils.isEmpty(packageName) && !packageName.equals(context.getPackageName())) {
            try {
                if (!AppUtils.isPackageInstalled(context, packageName)) {
                    Logger.w(TAG,
                            decodeString("\uafcd\u29e1\u84c4\uff98\uafdc\u29f4\u84f7\uff8f\uafc9\u29a0\u7bac")
                            .intern() + packageName
                            + decodeString("\uaf99\u29e9\u84c5\uffdf\uafd7\u29ef\u84c2\uffdf\uafd0\u29ee\u84c5\uff8b\uafd8\u29ec\u84da\uffd3\uafce\u29e9\u84da\uff93\uaf99\u29e7\u84df\uff89\uafdc\u29a0\u84c3\uff8f\uaf99\u29ee\u84d9\uff8b\uafd0\u29e6\u84cf\uffdf\uafcd\u29e8\u84d3\uffdf\uafd4\u29f3\u84d1")
                            .intern());
                    // State 993 marks a target package that is not installed. The holder keeps no
                    // image and the own-icon fallback is not tried.
                    imageHolder.setState(993);
                    return imageHolder;
                }
                Bitmap bitmap = getAppIcon(context, packageName);
                if (bitmap == null) {
                    Logger.w(TAG,
                            decodeString("\uafd7\u29ef\u84c2\uffdf\uafdf\u29ef\u84c3\uff91\uafdd\u29a0\u84c2\uff9e\uafcb\u29e7\u84d3\uff8b\uaff8\u29f0\u84c6\uffdf\uafca\u29ed\u84d7\uff93\uafd5\u29a0\u84df\uff9c\uafd6\u29ee\u8496\uff9d\uafd0\u29f4\u84db\uff9e\uafc9\u29ac\u84c1\uff96\uafd5\u29ec\u8496\uff98\uafd0\u29f6\u84d3\uffdf\uafcc\u29f0\u8496\uff91\uafd6\u29f4\u84df\uff99\uafc0\u29a0\u84c2\uff97\uafdc\u29a0\u84db\uff8c\uafde")
                            .intern());
                    // State 972 marks that no image could be produced for the package. Here too
                    // the own-icon fallback is skipped.
                    imageHolder.setState(972);
                    return imageHolder;
                }
                imageHolder.setRequestCode(100);
                imageHolder.setBitmap(bitmap);
                Logger.d(TAG,
                        decodeString("\uafca\u29e5\u84c2\uffdf\uafca\u29ed\u84d7\uff93\uafd5\u29a0\u84df\uff9c\uafd6\u29ee\u8496\uff8c\uafcc\u29e3\u84d5\uff9a\uafca\u29f3\u8496\uff9d\uafc0\u29a0\u84c2\uff9e\uafcb\u29e7\u84d3\uff8b\uaff8\u29f0\u84c6\uffbd\uafd0\u29f4\u84db\uff9e\uafc9")
                        .intern());
                return imageHolder;
            } catch (Throwable e) {
                Logger.w(TAG,
                        decodeString("\uafca\u29e5\u84c2\uffdf\uafca\u29ed\u84d7\uff93\uafd5\u29a0\u84df\uff9c\uafd6\u29ee\u8496\uff9d\uafc0\u29a0\u84c2\uff9e\uafcb\u29e7\u84d3\uff8b\uaff8\u29f0\u84c6\uffdf\uafd0\u29e3\u84d9\uff91\uaf99\u29e2\u84df\uff8b\uafd4\u29e1\u84c6\uffdf\uafdf\u29e1\u84df\uff93\uafdc\u29e4\u848c")
                        .intern() + e.getMessage());
                imageHolder.setState(972);
                return imageHolder;
            }
        }
        // This is the last resort; 0 means this app has no usable icon id either.
        int appIconId = AppResources.getAppIconResId(context);
        if (appIconId != 0) {
            imageHolder.setRequestCode(101);
            imageHolder.setSize(appIconId);
            Logger.d(TAG,
                    decodeString("\uafca\u29e5\u84c2\uffdf\uafca\u29ed\u84d7\uff93\uafd5\u29a0\u84df\uff9c\uafd6\u29ee\u8496\uff8c\uafcc\u29e3\u84d5\uff9a\uafca\u29f3\u8496\uff9d\uafc0\u29a0\u84db\uff96\uafd7\u29e5\u8496\uff96\uafda\u29ef\u84d8\uffdf\uafcb\u29e5\u84c5\uffb6\uafdd\u29ba")
                    .intern() + appIconId);
            return imageHolder;
        }
        // Every return leaves the holder with either a request code and an image, or a state and
        // no image.
        imageHolder.setState(972);
        return imageHolder;
    }
}
