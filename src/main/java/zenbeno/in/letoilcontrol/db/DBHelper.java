/*
 * Opens the app's SQLite database, which holds one Plate table, through Android's
 * SQLiteOpenHelper. getInstance shares one helper, and PlateHelper uses it to get the writable
 * database. onCreate builds the full table on a fresh install, and onUpgrade adds the later
 * columns to an older one. The column names here must match the string literals PlateHelper puts
 * and reads.
 */
package zenbeno.in.letoilcontrol.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "LetoileControl_Db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the database: a new database runs
     * onCreate, and a lower stored version runs onUpgrade.
     */
    private static final int DATABASE_VERSION = 3;

    private static DBHelper dbHelper = null;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Only the first context given is used; later calls get the same helper whatever context they
     * pass.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (dbHelper == null) {
            dbHelper = new DBHelper(context);
        }
        return dbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("ALTER TABLE Plate ADD COLUMN plateLogo TEXT");
        db.execSQL("ALTER TABLE Plate ADD COLUMN bluetoothName TEXT");
        db.execSQL("ALTER TABLE Plate ADD COLUMN plateSize TEXT");
        db.execSQL("ALTER TABLE Plate ADD COLUMN isActivated INTEGER");
        db.execSQL("ALTER TABLE Plate ADD COLUMN bluetoothId INTEGER");
        db.execSQL("ALTER TABLE Plate ADD COLUMN bluetoothPass TEXT");
        db.execSQL("ALTER TABLE Plate ADD COLUMN bgRotateAngle INTEGER");
        db.execSQL("ALTER TABLE Plate ADD COLUMN bgColor TEXT");
    }

    private void createTable(SQLiteDatabase db) {
        db.execSQL(" CREATE TABLE IF NOT EXISTS Plate(KeyPlateId TEXT PRIMARY KEY, KeyPlateName TEXT,PlateImgUrl TEXT," +
                " KeyPlateUserId TEXT, MacId TEXT,InRangeStatus INTEGER,LocalImagePath TEXT,ThumbLocalPath TEXT," +
                "ThumbUrl TEXT,ActivateStatus INTEGER,PlateButtons TEXT,AutoConnect INTEGER,SwitchLogging INTEGER" +","+"" +
                "SwitchConnection INTEGER,plateLogo TEXT,bluetoothName TEXT,plateSize TEXT,isActivated INTEGER,bluetoothId INTEGER,bluetoothPass TEXT," +"" +
                "bgRotateAngle TEXT,bgColor TEXT)");
    }

}
