/*
 * Starts the app: after the Sugar ORM base setup it reruns the database's create step, ignoring
 * any error, then makes the theme follow the system night setting and enables compat vector
 * drawables.
 */
package cz.pelvoro.pillow;

import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.app.AppCompatDelegate;

import com.orm.SugarApp;
import com.orm.SugarDb;

public class MyApplication extends SugarApp {

    @Override
    public void onCreate() {

        super.onCreate();

        try (SugarDb db = new SugarDb(getApplicationContext())) {
            SQLiteDatabase sqldb = db.getDB();
            db.onCreate(sqldb);
        } catch (Exception ignored) {
        }

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
}
