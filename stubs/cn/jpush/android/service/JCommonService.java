// Stand-in for JPush's JCommonService (cn.jpush.android.service, JCore SDK, not on Maven Central):
// a plain Service with no push connection.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
