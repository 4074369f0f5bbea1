/*
 * Builds and holds the single pair of data sources that the rest of the app reaches through
 * getInstance(). The constructor wires the two both ways. DatabaseHelper is made first because
 * DataManager takes it, and it then receives DataManager back, because stored song paths are
 * turned into songs through the library.
 */
package com.galrovan.music.data;

import android.content.Context;

/**
 * The app's one way into its data: the device's media library (DataManager) and its own
 * database (DatabaseHelper). init(Context) must run once before getInstance(); call sites that
 * have a context may call it again, which keeps the instance of the same application.
 */
public class AppRepository {
    private static AppRepository instance;

    private final Context context;
    private final DataManager dataManager;
    private final DatabaseHelper databaseHelper;

    AppRepository(Context context) {
        // The application context is kept so that an activity passed in is never held by the
        // static instance.
        this.context = context.getApplicationContext();
        databaseHelper = new DatabaseHelper(this.context);
        dataManager = new DataManager(this.context, databaseHelper);
        databaseHelper.setDataManager(dataManager);
    }

    public static synchronized AppRepository init(Context context) {
        // The instance is rebuilt only when none exists or the application context differs.
        // Repeated calls from any screen of the same application return the same instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppRepository(context);
        }
        return instance;
    }

    public static synchronized AppRepository getInstance() {
        if (instance == null) throw new IllegalStateException("AppRepository.init(Context) not called");
        return instance;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }
}
