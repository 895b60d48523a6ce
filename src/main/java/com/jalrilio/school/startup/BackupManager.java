/*
 * Backs up the app's private data to a hidden directory on external storage and restores it from
 * there. A backup runs on a background thread started by runAutoBackup. It mirrors the internal
 * files directory, exports the homework and schedule tables of the databases directory as JSON
 * files, and writes shared preferences and a version marker. It then deletes any backup entry this
 * run did not produce. restoreData reverses this: it copies files back, uses the version to choose
 * between inserting JSON rows through the homework and schedule helpers or copying raw database
 * files, and reloads the preferences. Paths are compared as strings relative to the backup root
 * given by getBackupRootPath.
 */
package com.jalrilio.school.startup;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.analytics.AnalyticsLogger;
import com.jalrilio.school.homework.HomeworkDatabaseHelper;
import com.jalrilio.school.homework.HomeworkEntry;
import com.jalrilio.school.prefs.PrefKeys;
import com.jalrilio.school.schedule.ScheduleDatabase;
import com.jalrilio.school.schedule.ScheduleHelper;
import com.jalrilio.school.schedule.ScheduleItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the empty BackupCallback type, so no methods are required; the context passed in must
 * be an Activity whenever runAutoBackup has to ask for storage permissions.
 */
public class BackupManager implements BackupCallback {
	
	/**
	 * Request code passed to requestPermissions so the activity's permission-result callback can
	 * recognise this request; being a mutable static, a change affects every instance.
	 */
	public static int PERMISSION_REQUEST_CODE = 1111;
	private Context context;
	/**
	 * Default shared preferences of the context: read for the auto-backup switch and for the
	 * backup file, and written back by restorePreferences.
	 */
	private SharedPreferences preferences;

	public BackupManager(Context context) {
		super();
		this.context = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public void onBackupStatus(String message) {
	}

	/**
	 * Removes the whole hidden backup tree, including files, databases and the .nomedia marker.
	 */
	public void clearExternalBackup() {
		AppUtils.deleteRecursively(getExternalBackupDir(), context);
	}

	/**
	 * The leading dot makes the directory hidden; every backup path is built under it.
	 */
	public File getExternalBackupDir() {
		return new File(Environment.getExternalStorageDirectory()
				.getAbsoluteFile(), ".School_backup");
	}

	/**
	 * Order matters: files first, then databases in the form chosen by the version, then
	 * preferences.
	 */
	public void restoreData() {
		File externalFilesBackup = getFilesBackupDir();
		File externalDatabasesBackup = getDatabasesBackupDir();
		File internalFiles = context.getFilesDir();
		// The databases directory is taken as the sibling of the internal files directory, the
		// same place runAutoBackup exports from.
		File internalDatabases = new File(internalFiles.getParent(), "databases");
		
		// This also copies version.cfg and preferencesBackup.cfg into the internal files
		// directory, because both live in the backup's files folder.
		copyDirectory(externalFilesBackup, internalFiles);
		// Version 2 and later store database tables as JSON instead of raw database files
		if (readBackupVersion(externalFilesBackup) >= 2) {
			restoreBackup(externalDatabasesBackup);
		} else {
			copyDirectory(externalDatabasesBackup, internalDatabases);
		}
		restorePreferences();
	}

	/**
	 * Returns 0 when version.cfg is absent or empty, which sends restoreData down the raw-copy
	 * path; runAutoBackup writes 2. A first line that is not an integer throws
	 * NumberFormatException out of restoreData.
	 */
	private int readBackupVersion(File filesBackup) {
		File versionFile = getVersionFile(filesBackup);
		if (!versionFile.exists()) {
			return 0;
		}
		String[] lines = AppUtils.readFileLines(versionFile);
		if (lines.length < 1) {
			return 0;
		}
		return Integer.valueOf(lines[0]);
	}

	/**
	 * Only files passing isRestorableFile are parsed; a file that cannot be read or parsed as JSON
	 * is skipped and the others are still restored, row by row through the helpers' insert
	 * methods.
	 */
	private void restoreBackup(File externalDatabasesBackup) {
		File[] files = externalDatabasesBackup.listFiles();
		if (files == null){
			return;
		}
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			String backupFileName = f.getName();
			String backupFilePath = f.getPath();
			// A new ScheduleHelper is created per file and serves both the name checks and opening
			// the table for the parsed key.
			ScheduleHelper scheduleHelper = new ScheduleHelper(context);
			if (!isRestorableFile(backupFileName, scheduleHelper)) {
				continue;
			}
			JSONObject jsonObject = readJsonFile(backupFilePath);
			if (jsonObject == null) {
                continue;
            }
			if (isHomeworkFile(backupFileName)) {
				restoreHomework(jsonObject);
			} else if (isScheduleFile(backupFileName, scheduleHelper)) {
				String key = parseScheduleKey(backupFileName, scheduleHelper);
                ScheduleDatabase scheduleDb = scheduleHelper.getLessonsByKey(key);
				restoreLessons(jsonObject, scheduleDb);
			}
		}
	}

	/**
	 * Expects {"Data": [[...], ...]} as written by queryTableAsJson, with five values per row in
	 * column order; a fifth value of 1 means true. Export stores every value as a string, so
	 * getInt depends on org.json converting numeric strings such as "1". A JSONException ends the
	 * loop, and rows already added stay.
	 */
	private void restoreHomework(JSONObject jsonObject) {
		HomeworkDatabaseHelper helper = new HomeworkDatabaseHelper(context);
		try {
			JSONArray data = jsonObject.getJSONArray("Data");
			for (int i = 0; i < data.length(); i++) {
				JSONArray item = (JSONArray) data.get(i);
				HomeworkEntry entry = new HomeworkEntry(item.getString(0),
						item.getInt(1), item.getString(2), item.getString(3),
						item.getInt(4) == 1);
				helper.addItem(entry);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same layout as restoreHomework but with six values per row, integers at positions 0, 3 and
	 * 4, inserted into the table chosen by the caller's key.
	 */
	private void restoreLessons(JSONObject jsonObject, ScheduleDatabase scheduleDb) {
		try {
			JSONArray data = jsonObject.getJSONArray("Data");
			for (int i = 0; i < data.length(); i++) {
				JSONArray item = (JSONArray) data.get(i);
				ScheduleItem lesson = new ScheduleItem(item.getInt(0),
						item.getString(1), item.getString(2), item.getInt(3),
						item.getInt(4), item.getString(5));
				scheduleDb.insertItem(lesson);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Names containing "journal" are excluded even when they also carry a homework or schedule
	 * marker, so only main database files are exported or restored.
	 */
	private boolean isRestorableFile(String fileName, ScheduleHelper scheduleHelper) {
		return ! fileName.contains("journal") && (isHomeworkFile(fileName) || isScheduleFile(fileName, scheduleHelper));
	}

	private boolean isHomeworkFile(String fileName) {
		return fileName.contains("HOMEWORK_RECORDS");
	}

	/**
	 * Matches on both substrings alone; the helper argument is not consulted.
	 */
	private boolean isScheduleFile(String fileName, ScheduleHelper scheduleHelper) {
		return fileName.contains("week_") && fileName.contains("day_");
	}

	// File names look like "week_<n>?day_<n>..."; the digits select the schedule table
	private String parseScheduleKey(String fileName, ScheduleHelper scheduleHelper) {
		// Worked example: "week_1_day_3" becomes "1_day_3", so week = 1; the substring from index
		// 2 is "day_3", then "3", so day = 3. Only one character is read for each, and a non-digit
		// gives -1 from getNumericValue.
		fileName = fileName.replace("week_", "");
		int week = Character.getNumericValue(fileName.charAt(0));
		String daySubstr = fileName.substring(2, fileName.length());
		daySubstr = daySubstr.replace("day_", "");
		int day = Character.getNumericValue(daySubstr.charAt(0));
		return scheduleHelper.buildDayKey(week, day);
	}

	public void release() {
	}

	private File getVersionFile(File filesBackup) {
		return new File(filesBackup, "version.cfg");
	}

	/**
	 * Creates dst if needed and returns the relative paths of the copied files; a missing src
	 * returns an empty list but still leaves dst created.
	 */
	private ArrayList<String> copyDirectory(File src, File dst) {
		if (!dst.exists()) {
			dst.mkdirs();
		}
		return src.exists() ? copyFilesRecursive(src, dst) : new ArrayList<>();
	}

	/**
	 * Sizes the buffer from available(), reads once, decodes UTF-8 and parses; any parse or I/O
	 * failure is printed and returned as null, which restoreBackup treats as a skip.
	 */
	private JSONObject readJsonFile(String filePath) {
		try {
			InputStream inputStream = new FileInputStream(filePath);
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			inputStream.close();
			String resultString = new String(buffer, "UTF-8");
			return new JSONObject(resultString);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * On the caller's thread, the old directory is removed even when auto backup is off. Missing
	 * storage permission triggers a request and a return, so a backup needs a later call after the
	 * grant. The cast requires context to be an Activity.
	 */
	public void runAutoBackup() {
		restoreFromExternal();
		if (!preferences.getBoolean(PrefKeys.doAutoBackup, false)) {
			return;
		}
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
				ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			String[] permissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
			ActivityCompat.requestPermissions((Activity) context, permissions, PERMISSION_REQUEST_CODE);
			return;
		}
		Thread backupThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
				    // Snapshot of every file under files/ and databases/ before this run writes
				    // anything; it also creates both directories, which lets version.cfg be
				    // written before the mkdirs checks below.
				    ArrayList<String> backupFilesList = collectBackupPaths();
				    ArrayList<String> validFiles = new ArrayList<>();
                    // Nothing is written unless storage is mounted read-write; MEDIA_MOUNTED
                    // excludes the read-only state.
                    String state = Environment.getExternalStorageState();
                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                        File filesDir = context.getFilesDir();
                        File databasesDir = new File(context.getFilesDir().getParent(), "databases");
                        File externalFiles = getFilesBackupDir();
                        File externalDatabases = getDatabasesBackupDir();
                        File version = getVersionFile(externalFiles);
                        // Marks the backup as format 2, so restoreData loads the databases folder
                        // as JSON rather than copying raw files.
                        AppUtils.writeLines(new String[]{String.valueOf(2)}, version);
                        if (!externalFiles.exists()) {
                            externalFiles.mkdirs();
                        }
                        if (!externalDatabases.exists()) {
                            externalDatabases.mkdirs();
                        }
                        // validFiles gathers the relative path of everything this run produces:
                        // byte copies from files, JSON exports from databases.
                        validFiles.addAll(copyDirectory(filesDir, externalFiles));
                        validFiles.addAll(copyNewFiles(databasesDir, externalDatabases));
                        validFiles.add(getVersionFile(externalFiles).getPath().replace(getBackupRootPath(), ""));
                        File prefBackup = getPreferencesBackupFile();
                        if (!prefBackup.exists()) {
                            prefBackup.getParentFile().mkdirs();
                            try {
                                prefBackup.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        writePreferencesFile(prefBackup);
                        validFiles.add(prefBackup.getPath().replace(getBackupRootPath(), ""));
                        // A .nomedia file keeps Android's media scanner from indexing the backup
                        // folder.
                        File nomedia = new File(getExternalBackupDir(), ".nomedia");
                        if (!nomedia.exists()) {
                            try {
                                nomedia.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        validFiles.add(nomedia.getPath().replace(getBackupRootPath(), ""));
                        // Top-level entries of the backup root join the before-list; only files,
                        // databases and .nomedia are marked valid below, so any other item at the
                        // root is deleted.
                        File[] files = getExternalBackupDir().listFiles();
						if (files != null) {
							for (int i = 0; i < files.length; i++) {
								backupFilesList.add(files[i].getPath().replace(getBackupRootPath(), ""));
							}
						}
						validFiles.add(getFilesBackupDir().getPath().replace(getBackupRootPath(), ""));
						validFiles.add(getDatabasesBackupDir().getPath().replace(getBackupRootPath(), ""));
                        // Worked example: with root /sdcard/.School_backup, a leftover
                        // /sdcard/.School_backup/databases/old.db appears as /databases/old.db in
                        // the before-list, is absent from validFiles, and is deleted.
                        deleteUnlisted(backupFilesList, validFiles);
                    }
                } catch (Exception e) {
				    // Any exception on the backup thread goes to the analytics crash log instead
				    // of ending the process.
				    AnalyticsLogger.logCrash(context, e);
                }
			}
		});
		backupThread.start();
	}

    /**
     * Copies no bytes: each main homework or schedule database in src is exported as a JSON file
     * of the same name in dst, and its relative path is returned; other files stay out of the
     * backup.
     */
    private ArrayList<String> copyNewFiles(File src, File dst) {
        ArrayList<String> res = new ArrayList<>();
        String rootPath = getBackupRootPath();
        if (!dst.exists()) {
            dst.mkdirs();
        }
        ScheduleHelper scheduleHelper = new ScheduleHelper(context);
        if (src.exists()) {
            File[] files = src.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    String fileName = file.getName();
                    if (isRestorableFile(fileName, scheduleHelper)) {
                        File backupFile = new File(dst, fileName);
                        if (!backupFile.exists()) {
                            try {
                                backupFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (isHomeworkFile(fileName)) {
                            backupHomeworkRecords(file.getPath(), backupFile.getPath());
                        } else if (isScheduleFile(fileName, scheduleHelper)) {
							writeScheduleTable(file.getPath(), backupFile.getPath(), fileName, scheduleHelper);
                        } else {
                            continue;
                        }
                        res.add(backupFile.getPath().replace(rootPath, ""));
                    }
                }
            }
        }
        return res;
    }

	private void backupHomeworkRecords(String fromDatabase, String toFile) {
        writeTableJson(fromDatabase, toFile, "HOMEWORK_RECORDS");
    }

	/**
	 * The table name is the day key parsed from the database file name, the same key restoreBackup
	 * uses to reopen it.
	 */
	private void writeScheduleTable(String fromDatabase, String toFile, String fileName, ScheduleHelper scheduleHelper) {
		String key = parseScheduleKey(fileName, scheduleHelper);
		writeTableJson(fromDatabase, toFile, key);
	}

	/**
	 * Mirrors sourceDirectory into targetLocation; only regular files add paths, and
	 * subdirectories recurse through copyDirectory. An empty or unlistable source returns an empty
	 * list.
	 */
	private ArrayList<String> copyFilesRecursive(File sourceDirectory, File targetLocation) {
        ArrayList<String> filePaths = new ArrayList<>();
        String scope = getBackupRootPath();
        File[] files = sourceDirectory.listFiles();
        if (files == null || files.length <= 0) {
            return filePaths;
        }
        for (File file : files) {
            File dstFile;
            if (file.isDirectory()) {
                dstFile = new File(targetLocation, file.getName());
                dstFile.mkdirs();
                ArrayList<String> files1 = copyDirectory(file, dstFile);
                filePaths.addAll(files1);
            } else {
                dstFile = new File(targetLocation, file.getName());
                // The path is recorded before copying, so a file whose copy fails still counts as
                // valid and is not deleted.
                filePaths.add(dstFile.getPath().replace(scope, ""));
                copyFile(file, dstFile);
            }
        }
        return filePaths;
	}

	private ArrayList<String> collectBackupPaths() {
		File filesBackup = getFilesBackupDir();
		File databasesBackup = getDatabasesBackupDir();
		ArrayList<String> backupPaths = new ArrayList<>();
		String scope = getBackupRootPath();
		if (!filesBackup.exists()) {
			filesBackup.mkdirs();
		} 
		if (!databasesBackup.exists()) {
			databasesBackup.mkdirs();
		}
		ArrayList<String> filePaths = listRelativePaths(filesBackup, scope);
		ArrayList<String> databasePaths = listRelativePaths(databasesBackup, scope);
		backupPaths.addAll(filePaths);
		backupPaths.addAll(databasePaths);
		return backupPaths;
	}

	/**
	 * Deletes, under the backup root, each before-path missing from afterPaths, and removes every
	 * examined path once from afterPaths, changing the caller's list. A path listed twice in
	 * beforePaths but once in afterPaths is deleted on its second visit.
	 */
	private void deleteUnlisted(ArrayList<String> beforePaths, ArrayList<String> afterPaths) {
		String scope = getBackupRootPath();
		for (int i = 0; i < beforePaths.size(); i++) {
			if (!afterPaths.contains(beforePaths.get(i))) {
				AppUtils.deleteRecursively(new File(scope + beforePaths.get(i)), context);
			}
			afterPaths.remove(beforePaths.get(i));
		}
	}
	
	/**
	 * Returns leaf paths only, relative to scope: a directory contributes its files but not
	 * itself, so an empty directory adds nothing, while a non-directory argument, even a missing
	 * one, yields its own path.
	 */
	private ArrayList<String> listRelativePaths(File file, String scope) {
		ArrayList<String> filePaths = new ArrayList<>();
		if (!file.isDirectory()) {
			filePaths.add(file.getPath().replace(scope, ""));
		} else {
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					ArrayList<String> paths = listRelativePaths(files[i], scope);
					filePaths.addAll(paths);
				}
			}
		}
		return filePaths;
	}

	private File getFilesBackupDir() {
		return new File(getExternalBackupDir(), "files");
	}

	private File getDatabasesBackupDir() {
		return new File(getExternalBackupDir(), "databases");
	}

	private File getPreferencesBackupFile() {
		return new File(getFilesBackupDir(), "preferencesBackup.cfg");
	}

	/**
	 * Takes the parent of .School_backup/data, giving the absolute backup root with no trailing
	 * slash; stripping it from a path leaves a relative form starting with '/'.
	 */
	private String getBackupRootPath() {
		return new File(Environment.getExternalStorageDirectory()
				.getAbsoluteFile() + "/.School_backup/data").getParentFile()
				.getPath();
	}

	/**
	 * Leaves an identical destination untouched; otherwise recreates it and copies in 1 KB chunks.
	 * Any failure, including a missing source, is only logged, so callers cannot tell whether the
	 * copy happened.
	 */
	private void copyFile(File sourceFile, File destFile) {
		try {
			if(!destFile.exists()) {
				destFile.getParentFile().mkdirs();
				destFile.createNewFile();
			}
			if (isSameContent(sourceFile, destFile)) {
				return;
			}
			destFile.delete();
			destFile.createNewFile();

			try (InputStream is = new FileInputStream(sourceFile);
				 OutputStream os = new FileOutputStream(destFile)) {
				byte[] buffer = new byte[1024];
				int length;
				while ((length = is.read(buffer)) > 0) {
					os.write(buffer, 0, length);
				}
			}
		} catch(Exception e) {
			Log.d("SchoolBackup", "Error while copying to file " + destFile.getPath());
		}
	}
	
	/**
	 * True only for files of equal length whose 4096-byte blocks all match; a missing file gives
	 * false. Two empty files also give false because the loop never runs, so they are copied
	 * again.
	 */
	private boolean isSameContent(File file1, File file2) {
		boolean equals = false;
		try {
			FileInputStream stream1 = new FileInputStream(file1);
			FileInputStream stream2 = new FileInputStream(file2);
			int dataLength = 4096;
			byte[] buffer1 = new byte[dataLength];
			byte[] buffer2 = new byte[dataLength];
			if (file1.length() == file2.length()) {
				for (int i = 0; i * dataLength < file1.length(); i++) {
					stream1.read(buffer1, 0, dataLength);
					stream2.read(buffer2, 0, dataLength);
					equals = Arrays.equals(buffer1, buffer2);
					if(!equals) {
						break;
					}
				}
			}
			stream1.close();
			stream2.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		return equals;
	}

	/**
	 * Replaces the contents of toFile with the table's JSON; a write failure is only printed.
	 */
	private void writeTableJson(String fromDatabase, String toFile, String table) {
		JSONObject jsonObject = queryTableAsJson(fromDatabase, table);
		FileWriter fileWriter;
		try {
			fileWriter = new FileWriter(toFile);
			fileWriter.write(jsonObject.toString());
			fileWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the database read-only and turns each row into a JSON array of strings in column
	 * order, with SQL NULL stored as "", then wraps the rows as {"Data": [...]}. The table name
	 * goes straight into the SQL, so it must be a valid identifier such as HOMEWORK_RECORDS or a
	 * schedule day key.
	 */
	private JSONObject queryTableAsJson(String fromDatabase, String table) {
		SQLiteDatabase database = SQLiteDatabase.openDatabase(fromDatabase, null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = database.rawQuery("SELECT  * FROM " + table, null);
		JSONArray resultSet = new JSONArray();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int totalColumn = cursor.getColumnCount();
			JSONArray rowArray = new JSONArray();
			for (int i = 0; i < totalColumn; i++) {
				if (cursor.getColumnName(i) != null) {
					try {
						String str = "";
						if (cursor.getString(i) != null) {
							Log.d("TAG_NAME", cursor.getString(i));
							str = cursor.getString(i);
						} 
						// A column whose read throws is left out of the row, moving later values
						// to lower positions.
						rowArray.put(str);
					} catch (Exception e) {
						Log.d("TAG_NAME", e.getMessage());
					}
				}
			}
			resultSet.put(rowArray);
			cursor.moveToNext();
		}

		cursor.close();
		database.close();
		Log.d("TAG_NAME", resultSet.toString());
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Data", resultSet);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	// Deletes the old, non-hidden backup directory if it is still present
	private void restoreFromExternal() {
		File externalBackup = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "School_backup");
		if (externalBackup.exists()) {
			AppUtils.deleteRecursively(externalBackup, context);
		}
	}

	// Each line is "key:b:p:value:b:p:valueClass"
	private void writePreferencesFile(File file) {
		// Example: a Boolean true under key k becomes "k:b:p:true:b:p:class java.lang.Boolean",
		// the Class.toString form that restorePreferences compares against.
		ArrayList<String> prefPairs = new ArrayList<>();
		Map<String, ?> prefs = preferences.getAll();
		for (Map.Entry<String, ?> entry : prefs.entrySet()) {
			String s = entry.getKey() + ":b:p:" + entry.getValue().toString() + ":b:p:" + entry.getValue().getClass().toString();
			prefPairs.add(s);
		}
		String[] lines = prefPairs.toArray(new String[prefPairs.size()]);
		AppUtils.writeLines(lines, file);
	}


	/**
	 * Lines that do not split into exactly three parts are skipped, as is any type other than
	 * String, Integer, Float or Boolean, so Long and string-set values are written by the backup
	 * but not restored. apply() commits the batch asynchronously.
	 */
	private void restorePreferences() {
		String[] lines = AppUtils.readFileLines(getPreferencesBackupFile());
		SharedPreferences.Editor editor = preferences.edit();
		for (int i = 0; i < lines.length; i++) {
			String[] pair = lines[i].split(":b:p:");
			if (pair.length != 3) {
				continue;
			}
			String key = pair[0];
			String value = pair[1];
			String type = pair[2];
			if (type.equals(String.class.toString())) {
				editor.putString(key, value);
			} else if (type.equals(Integer.class.toString())) {
				editor.putInt(key, Integer.valueOf(value));
			} else if (type.equals(Float.class.toString())) {
				editor.putFloat(key, Float.valueOf(value));
			} else if (type.equals(Boolean.class.toString())) {
				editor.putBoolean(key, Boolean.valueOf(value));
			}
		}
		editor.apply();
	}
}
