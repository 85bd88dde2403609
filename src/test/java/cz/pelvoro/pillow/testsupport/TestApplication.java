package cz.pelvoro.pillow.testsupport;

import android.util.Log;

import androidx.work.Configuration;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerImplExtKt;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import cz.pelvoro.pillow.MyApplication;

import java.util.concurrent.Executor;

/**
 * The app's application for tests (robolectric.properties): on a device manifest merging adds WorkManager's
 * start-up provider; here WorkManager is set up at start instead, running its work at once on the calling thread.
 */
public class TestApplication extends MyApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Executor direct = Runnable::run;
        Configuration configuration = new Configuration.Builder()
                .setExecutor(direct)
                .setTaskExecutor(direct)
                .setMinimumLoggingLevel(Log.DEBUG)
                .setDefaultProcessName(getPackageName())
                .build();
        WorkManagerTaskExecutor taskExecutor = new WorkManagerTaskExecutor(configuration.getTaskExecutor());
        WorkDatabase database = WorkDatabase.create(this, taskExecutor.getSerialTaskExecutor(), configuration.getClock(), true);
        WorkManagerImpl.setDelegate(WorkManagerImplExtKt.createWorkManager(this, configuration, taskExecutor, database));
    }
}
