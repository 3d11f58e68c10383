/*
 * Keeps a prebuilt SQLite file from the app's assets in the app's database folder, and records
 * image selections, crop paths and a list of image URIs in it. The constructor copies the asset on
 * first run or opens the existing file, and onCreate adds any of the three tables that are
 * missing. Most read and write methods take the helper's writable database and close it before
 * returning. getAllImageDetail rebuilds the selections into Utils.selectImageList, sorted by
 * imgpos.
 */
package com.sydevo.tovideo.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import images.tovideo.object.ImageSelect;
import images.tovideo.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;

public class AssetsDataBaseHelper extends SQLiteOpenHelper {

	private String DB_PATH = "";
	private static String DB_NAME = "imgdata.sqlite";

	public SQLiteDatabase myDataBase;

	private Context mycontext;
	private static String TABLE_NAME = "imagedetail";
	private static String TABLE_NAME_CROP = "cropdetail";
	private static String TABLE_NAME_IMAGE = "instaimage";

	/**
	 * constructor Should pass the context
	 * 
	 * @param context
	 * @throws IOException
	 */
	public AssetsDataBaseHelper(Context context) throws IOException {
		super(context, DB_NAME, null, 1);
		this.mycontext = context;
		// Derived from the platform's database path so the copy lands where SQLiteOpenHelper looks
		// for DB_NAME; the trailing slash lets DB_NAME be appended directly.
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
		boolean dbexist = checkdatabase();

		// An existing file is opened directly; otherwise the asset is copied, and myDataBase stays
		// null until opendatabase is called.
		if (dbexist) {
			opendatabase();
		} else {
			createdatabase();
		}

	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createdatabase() throws IOException {
		boolean dbexist = checkdatabase();
		if (!dbexist) {
			// Opening once makes the helper create the database folder and an empty file, so
			// copydatabase has a directory to write into; the copy then overwrites that file.
			this.getReadableDatabase();
			try {
				this.copydatabase();
			} catch (IOException e) {
				e.printStackTrace();
				// Any copy failure becomes an unchecked Error, which ends construction.
				throw new Error("Error copying database");
			}
		}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkdatabase() {

		boolean checkdb = false;
		try {
			String myPath = DB_PATH + DB_NAME;
			File dbfile = new File(myPath);
			// Only checks that the file exists, not that it holds the expected tables; onCreate
			// adds any that are missing.
			checkdb = dbfile.exists();
		} catch (SQLiteException e) {

			System.out.println("Database doesn't exist");

		}

		return checkdb;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering bytestream.
	 * */
	private void copydatabase() throws IOException {
		InputStream myinput = mycontext.getAssets().open(DB_NAME);
		String outfilename = DB_PATH + DB_NAME;
		OutputStream myoutput = new FileOutputStream(outfilename);

		byte[] buffer = new byte[1024];
		int length;

		// read returns -1 at end of stream, which ends the loop; each chunk of up to 1024 bytes is
		// written with its actual length.
		while ((length = myinput.read(buffer)) > 0) {
			myoutput.write(buffer, 0, length);
		}
		myoutput.flush();
		myoutput.close();
		myinput.close();
	}

	/**
	 * Open the database, so we can query it
	 */
	public void opendatabase() throws SQLException {
		String mypath = DB_PATH + DB_NAME;

		myDataBase = SQLiteDatabase.openDatabase(mypath, null,
				SQLiteDatabase.OPEN_READWRITE);
		// Runs the CREATE TABLE IF NOT EXISTS statements on the copied file, adding any table the
		// asset lacks and leaving existing tables and rows untouched.
		onCreate(myDataBase);

	}

	public synchronized void close() {
		// myDataBase is set only by opendatabase, so it is null after a first-run copy.
		if (myDataBase != null)
			myDataBase.close();
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_IMAGE
				+ "(imguri VARCHAR)");

		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
				+ "(indexid INTEGER,imgid INTEGER,imguri VARCHAR,cropindex INTEGER,isfb BOOL,imgpos INTEGER,isdrop BOOL)");

		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_CROP
				+ "(cropindex INTEGER,imguri VARCHAR)");

	}

	public void addImageDetail(ImageSelect selectimage) {
		// Booleans are stored as the text "true" or "false" by string concatenation, which
		// getAllImageDetail reads back with Boolean.parseBoolean.
		SQLiteDatabase write = this.getWritableDatabase();
		ContentValues selectimage_val = new ContentValues();
		selectimage_val.put("indexid", selectimage.getindexId()); // get indexid
																	// of image
		selectimage_val.put("imgid", selectimage.getImgId()); // get img id of
																// image .
		selectimage_val.put("imguri", selectimage.getImgUri()); // get img uri
																// from
		// folder.
		selectimage_val.put("cropindex", selectimage.getCropIndex()); // get
																		// image
																		// crop
																		// index
		selectimage_val.put("isfb", selectimage.getIsFb() + ""); // get true or
																	// false
																	// for
		// facebook
		selectimage_val.put("imgpos", selectimage.getImgPos()); // get image
																// position.
		selectimage_val.put("isdrop", selectimage.getIsDropBox() + ""); // get
																		// true
																		// or
																		// false
		// for dropbox.

		write.insert(TABLE_NAME, null, selectimage_val);
		write.close();

	}

	public void addCropDetail(int cropindex, String imguri) {
		SQLiteDatabase write = this.getWritableDatabase();
		ContentValues cropimage_val = new ContentValues();
		cropimage_val.put("cropindex", cropindex);
		cropimage_val.put("imguri", imguri);
		write.insert(TABLE_NAME_CROP, null, cropimage_val);
		write.close();

	}

	public void getAllImageDetail() {
		// SELECT * returns columns in CREATE TABLE order, which the index-based reads below rely
		// on.
		String query = "SELECT  * FROM " + TABLE_NAME + " Order By imgpos";
		SQLiteDatabase readwrite = this.getWritableDatabase();
		Cursor cursor = readwrite.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {

				ImageSelect selectimage = new ImageSelect();
				// Integer columns are read as strings and parsed, so a NULL in any of them throws
				// NumberFormatException.
				selectimage.indexId = Integer.parseInt(cursor.getString(0));
				selectimage.imgId = Integer.parseInt(cursor.getString(1));
				selectimage.imgUri = cursor.getString(2);
				selectimage.cropIndex = Integer.parseInt(cursor.getString(3));
				selectimage.isFb = Boolean.parseBoolean(cursor.getString(4));
				selectimage.imgPos = Integer.parseInt(cursor.getString(5));
				selectimage.isDropBox = Boolean
						.parseBoolean(cursor.getString(6));
				// Rows are appended without clearing the list first, so calling this twice adds
				// each image twice.
				Utils.selectImageList.add(selectimage);
			} while (cursor.moveToNext());
		}
		cursor.close();

		query = "SELECT  * FROM " + TABLE_NAME_CROP;
		cursor = readwrite.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				int cropindex = Integer.parseInt(cursor.getString(0));
				HashSet<String> hashSet = new HashSet<>();
				hashSet.add(cursor.getString(1));
			} while (cursor.moveToNext());
		}
		cursor.close();
		readwrite.close();
	}

	public void updateCropDetail(int cropIndex, String croppath) {
		SQLiteDatabase update = this.getWritableDatabase();
		String args[] = { String.valueOf(cropIndex) };
		ContentValues cropdetail = new ContentValues();
		cropdetail.put("imguri", croppath);
		// Every crop row with this cropindex gets the new path; if none match, nothing changes.
		update.update(TABLE_NAME_CROP, cropdetail, " cropindex = ?", args);
		update.close();

	}

	public void updateRecord(int indexId, int cropIndex) {
		SQLiteDatabase update = this.getWritableDatabase();
		String args[] = { String.valueOf(indexId) };
		ContentValues cropdetail = new ContentValues();
		cropdetail.put("cropindex", cropIndex);
		// Matches on indexid, so all rows sharing that id get the new crop index.
		update.update(TABLE_NAME, cropdetail, " indexid = ?", args);
		update.close();
	}

	public void updateImgPos(int indexid, int imgpos) {
		SQLiteDatabase write = this.getWritableDatabase();
		String args[] = { String.valueOf(indexid) };
		ContentValues imgpositon = new ContentValues();
		imgpositon.put("imgpos", imgpos);
		write.update(TABLE_NAME, imgpositon, " indexid = ?", args);
		write.close();
	}

	public void deleteAll() {
		SQLiteDatabase del = this.getWritableDatabase();
		// Clears the image and crop tables only; the instaimage table keeps its rows.
		del.delete(TABLE_NAME, null, null);
		del.delete(TABLE_NAME_CROP, null, null);
		del.close();
	}

	public void deleteSingleImage(int cropIndex) {
		SQLiteDatabase del = this.getWritableDatabase();
		String[] where = { String.valueOf(cropIndex) };
		// Removes both the image rows and the crop rows sharing this crop index, while
		// deleteSingleImagePos touches only the image table.
		del.delete(TABLE_NAME, " cropindex = ? ", where);
		del.delete(TABLE_NAME_CROP, " cropindex = ? ", where);
		del.close();
	}

	public void deleteSingleImagePos(int position) {
		SQLiteDatabase del = this.getWritableDatabase();
		String[] where = { String.valueOf(position) };
		del.delete(TABLE_NAME, " imgpos = ? ", where);
		del.close();
	}

	public void addInstaImageDetail(String imageUrl) {
		SQLiteDatabase write = this.getWritableDatabase();
		ContentValues instaImage = new ContentValues();

		instaImage.put("imguri", imageUrl);
		// No uniqueness check is made, so the same URI can be stored more than once.
		write.insert(TABLE_NAME_IMAGE, null, instaImage);
		write.close();
	}

	public Boolean getInstaImage(String imageUrl) {
		String query = "SELECT  * FROM " + TABLE_NAME_IMAGE + " where imguri=?";

		SQLiteDatabase readwrite = this.getWritableDatabase();
		Cursor cursor = readwrite.rawQuery(query, new String[] { String.valueOf(imageUrl) });
		// Any matching row counts, so duplicates from repeated addInstaImageDetail calls still
		// give true.
		if (cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	public void deleteInstaImage(String imageUrl) {
		SQLiteDatabase del = this.getWritableDatabase();
		String[] where = { imageUrl };
		// Deletes every row with this exact URI, including duplicates.
		del.delete(TABLE_NAME_IMAGE, " imguri = ? ", where);
		del.close();
	}

	/**
	 * No upgrade steps run; the helper is created with version 1.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
