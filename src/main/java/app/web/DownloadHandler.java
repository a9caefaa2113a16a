package app.web;

import android.app.AppOpsManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.widget.Toast;

import com.littlefoxy.foxystream.MainActivity;

import e.NotificationsApi24;
import e.NotificationsHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;

public final class DownloadHandler implements DownloadListener {
    public final MainActivity activity;

    public DownloadHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        if (url == null || !url.startsWith("https://")) {
            Toast.makeText(activity, "Only secure HTTPS downloads are supported", Toast.LENGTH_LONG).show();
            return;
        }
        int sdk = Build.VERSION.SDK_INT;
        // From API 29 on, no permission check happens and the download starts directly.
        if (sdk <= 28) {
            int granted;
            if (sdk < 33 && TextUtils.equals("android.permission.POST_NOTIFICATIONS",
                    "android.permission.WRITE_EXTERNAL_STORAGE")) {
                NotificationsHelper helper = new NotificationsHelper(activity);
                boolean enabled;
                if (sdk >= 24) {
                    enabled = NotificationsApi24.areNotificationsEnabled(helper.notificationManager);
                } else {
                    AppOpsManager appOps = (AppOpsManager) activity.getSystemService("appops");
                    ApplicationInfo applicationInfo = activity.getApplicationInfo();
                    String packageName = activity.getApplicationContext().getPackageName();
                    int uid = applicationInfo.uid;
                    try {
                        Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                        Method checkOp = appOpsClass.getMethod("checkOpNoThrow", int.class, int.class, String.class);
                        int op = (Integer) appOpsClass.getDeclaredField("OP_POST_NOTIFICATION").get(Integer.class);
                        enabled = (Integer) checkOp.invoke(appOps, op, uid, packageName) == AppOpsManager.MODE_ALLOWED;
                    } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException | InvocationTargetException | IllegalAccessException | RuntimeException e) {
                        enabled = true;
                    }
                }
                granted = enabled ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            } else {
                // Checks the grant for this app's own process id and uid, which yields
                // PERMISSION_GRANTED or PERMISSION_DENIED.
                granted = activity.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE",
                        android.os.Process.myPid(), android.os.Process.myUid());
            }
            if (granted != PackageManager.PERMISSION_GRANTED) {
                // requestPermissions returns before the user answers, so the request details are
                // kept on the activity; contentLength is not stored.
                activity.pendingDownloadUrl = url;
                activity.pendingUserAgent = userAgent;
                activity.pendingContentDisposition = contentDisposition;
                activity.pendingMimeType = mimeType;
                String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
                HashSet<Integer> skipped = new HashSet<>();
                if (TextUtils.isEmpty(permissions[0])) {
                    throw new IllegalArgumentException("Permission request for permissions " + Arrays.toString(permissions)
                            + " must not contain null or empty values");
                }
                if (Build.VERSION.SDK_INT < 33 && TextUtils.equals(permissions[0], "android.permission.POST_NOTIFICATIONS")) {
                    skipped.add(0);
                }
                int skippedCount = skipped.size();
                String[] remaining = skippedCount > 0 ? new String[1 - skippedCount] : permissions;
                if (skippedCount > 0) {
                    if (skippedCount == 1) {
                        return;
                    }
                    if (!skipped.contains(0)) {
                        remaining[0] = permissions[0];
                    }
                }
                // Issues the request under code 4172 and skips the download for now; within this
                // handler, the pending fields are the only record of it.
                activity.requestPermissions(permissions, 4172);
                return;
            }
        }
        // Reached when the permission is granted or the device runs API 29 or later.
        activity.startDownload(url, userAgent, contentDisposition, mimeType);
    }
}
