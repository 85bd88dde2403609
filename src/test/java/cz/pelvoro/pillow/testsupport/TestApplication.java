package cz.pelvoro.pillow.testsupport;

import android.util.Log;

import androidx.work.Configuration;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerImplExtKt;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import cz.pelvoro.pillow.MyApplication;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;

/**
 * The app's application for tests (robolectric.properties): on a device manifest merging adds WorkManager's
 * start-up provider; here WorkManager is set up at start instead, running its work at once on the calling thread.
 * After each test it lets the API calls still under way finish, so that their answers reach that test's screens
 * and not the next test's.
 */
public class TestApplication extends MyApplication implements TestLifecycleApplication {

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

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        // The test is over: what its late answers do to its closed screens and database, or an answer that never
        // comes, is not its result. The wait goes on after an answer that throws, so that none reaches the next test.
        for (int thrown = 0; thrown < 100; thrown++) {
            try {
                Screens.waitForAnswers("the calls under way at the end of " + method.getName());
                return;
            } catch (RuntimeException lateAnswer) {
                // the next answers are waited for
            } catch (AssertionError neverAnswered) {
                return;
            }
        }
    }
}
