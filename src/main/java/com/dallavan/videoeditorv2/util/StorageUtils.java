/*
 * Measures storage space with StatFs, turns byte counts into readable text, and builds a list of
 * candidate storage root paths. The size readers query the data partition, primary external
 * storage or a given path, multiplying block size by block count. The string variants pass that
 * product to a formatter or pick a 1024-based unit inline. Directory discovery combines
 * environment variables, the app's external files directories and a scan for USB mounts, and
 * getStorageDirectories calls the private helpers in that order.
 */
package com.dallavan.videoeditorv2.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class StorageUtils {



	public static final long BYTES_PER_MB = 1024 * 1024;
	public static final long BYTES_PER_GB = BYTES_PER_MB * 1024;
	public final static int BYTES_PER_KB = 1024;
	/**
	 * Splits an absolute path into its folder names for the user-ID check in
	 * getStorageDirectories.
	 */
	private static final Pattern SLASH_PATTERN = Pattern.compile("/");
	private static final String TAG = "StorageUtils";

	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Below API 18 both factors stay 0, so the text is "0".
	 */
	public static String getAvailableInternalSize() {
		File path = Environment.getDataDirectory();
		StatFs statFs = new StatFs(path.getPath());
		long blockSize = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			blockSize = statFs.getBlockSizeLong();
		}
		long availableBlocks = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			availableBlocks = statFs.getAvailableBlocksLong();
		}
		return formatSizeWithUnit(blockSize * availableBlocks);
	}

	public static String getTotalInternalSize() {
		File path = Environment.getDataDirectory();
		StatFs statFs = new StatFs(path.getPath());
		long blockSize = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			blockSize = statFs.getBlockSizeLong();
		}
		long totalBlocks = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			totalBlocks = statFs.getBlockCountLong();
		}
		return formatSizeWithUnit(blockSize * totalBlocks);
	}

	public static String getAvailableExternalSize() {
		try {
			if (isExternalStorageMounted()) {
				File path = Environment.getExternalStorageDirectory();
				StatFs statFs = new StatFs(path.getPath());
				long blockSize = 0;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					blockSize = statFs.getBlockSizeLong();
				}
				long availableBlocks = 0;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					availableBlocks = statFs.getAvailableBlocksLong();
				}
				String units[] = new String[]{"B", "kB", "MB", "GB", "TB"};
				// The unit index is the floor of the log base 1024 of the byte count.
				// 3,000,000,000 bytes gives about 3.15, so index 3, and 3e9 / 1024^3 formats as
				// "2.8 GB". Zero bytes makes the logarithm negative infinity and the index
				// invalid, and the catch then returns "error".
				int exponent = (int) (Math.log10((double) (availableBlocks * blockSize)) / Math
						.log10(1024.0));
                StringBuilder builder = new StringBuilder();
                builder.append(new DecimalFormat("#,##0.#").format((double) (availableBlocks * blockSize)
                        / Math.pow(1024.0, exponent)))
                        .append(" ").append(units[exponent]);
                return builder.toString();
			}
			return "error";
		} catch (Exception e) {
			e.printStackTrace();
			return "error";
		}

	}

	public static String getTotalExternalSize() {
		if (isExternalStorageMounted()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs statFs = new StatFs(path.getPath());
			long blockSize = 0;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				blockSize = statFs.getBlockSizeLong();
			}
			long totalBlocks = 0;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				totalBlocks = statFs.getBlockCountLong();
			}
			String units[] = new String[]{"B", "kB", "MB", "GB", "TB"};
			// Uses the same unit choice as getAvailableExternalSize, but nothing here catches
			// exceptions, so they propagate to the caller.
			int exponent = (int) (Math.log10((double) (totalBlocks * blockSize)) / Math
					.log10(1024.0));
			return new DecimalFormat("#,##0.#")
					.format((double) (totalBlocks * blockSize)
							/ Math.pow(1024.0, exponent)) + " " + units[exponent];
		}
		return "error";
	}

	/**
	 * Returns the raw byte count, or 0 when external storage is not mounted.
	 */
	public static Long getExternalTotalBytes() {
		if (isExternalStorageMounted()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs statFs = new StatFs(path.getPath());
			long blockSize = 0;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				blockSize = statFs.getBlockSizeLong();
			}
			long totalBlocks = 0;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				totalBlocks = statFs.getBlockCountLong();
			}
			return totalBlocks * blockSize;
		}
		return 0L;
	}

	public static int getExternalFreePercent() {
		try {
			if (isExternalStorageMounted()) {
				File path = Environment.getExternalStorageDirectory();
				StatFs statFs = new StatFs(path.getPath());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					statFs.getBlockSizeLong();
				}
				long availableBlocks = 0;
				long totalBlocks = 0;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					totalBlocks = statFs.getBlockCountLong();
					availableBlocks = statFs.getAvailableBlocksLong();
				}
				// The percentage truncates toward zero: 250 free blocks out of 1000 gives 25. An
				// unmounted volume returns 1. A zero block count makes the division throw, and the
				// catch turns that into 0.
				return (int) (availableBlocks * 100 / totalBlocks);
			}
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}

	}

	/**
	 * Divides by 1024 at most twice, so the largest unit is MB and remainders are dropped; commas
	 * then go in every three digits from the right. For 1,500,000,000 bytes this gives 1,464,843
	 * KB, then 1,430 MB, printed "1,430MB". Values under 1024 get no unit.
	 */
	public static String formatSizeWithUnit(long size) {
		String unit = null;
		if (size >= BYTES_PER_KB) {
			unit = "KB";
			size /= BYTES_PER_KB;
			if (size >= BYTES_PER_KB) {
				unit = "MB";
				size /= BYTES_PER_KB;
			}
		}
		StringBuilder builder = new StringBuilder(Long.toString(size));
		// index is the position before the last three digits; for "1430" it is 1, which gives
		// "1,430".
		int index = builder.length() - 3;
		while (index > 0) {
			builder.insert(index, ',');
			index -= 3;
		}
		if (unit != null) {
			builder.append(unit);
		}
		return builder.toString();
	}

	/**
	 * Recursively sums file lengths. A missing path counts as 0, and a plain file returns its own
	 * length.
	 */
	public static long getFolderSize(File f) {
		long size = 0;
		if (!f.exists()) {
			return 0;
		}

		if (f.isDirectory()) {
			// A folder that can't be listed gives null and counts as 0.
			File[] files = f.listFiles();
			for (File file : files == null ? new File[0] : files) {
				size += getFolderSize(file);
			}
		} else {
			size = f.length();
		}
		return size;
	}

	/**
	 * Any StatFs failure is printed and reported as 0 bytes. On older APIs the int results widen
	 * to long on assignment, so the product is computed in long.
	 */
	public static long getTotalSpace(String path) {
		try {
			StatFs fs = new StatFs(path);
			long blockSize=0;
			long totalBlocks=0;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				blockSize = fs.getBlockSizeLong();
				totalBlocks = fs.getBlockCountLong();
			} else {
				blockSize = fs.getBlockSize();
				totalBlocks = fs.getBlockCount();

			}

			return totalBlocks * blockSize;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Uses the same fallback and error handling as getTotalSpace, but counts the blocks available
	 * to the calling app.
	 */
	public static long getAvailableSpace(String path) {
		try {
			StatFs fs = new StatFs(path);
			long blockSize=0;
			long availableBlocks=0;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				blockSize = fs.getBlockSizeLong();
				availableBlocks = fs.getAvailableBlocksLong();
			} else {
				blockSize = fs.getBlockSize();
				availableBlocks = fs.getAvailableBlocks();
			}
			return availableBlocks * blockSize;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Picks the largest of GB, MB or KB whose value is at least 1, and prints two decimals in the
	 * default locale. 536,870,912 bytes is 0.5 GB, so it becomes "512.00MB". Zero or negative
	 * sizes return "0".
	 */
	public static String formatStorageSize(long size) {
		double gbvalue;
		if (size <= 0)
			return "0";
		gbvalue = size / 1024.0 / 1024 / 1024;
		if (gbvalue >= 1) {
			return String.format("%.2fGB", gbvalue);
		} else {
			gbvalue = size / 1024.0 / 1024;
			Log.e("GB", "gbvalue=" + gbvalue);
			if (gbvalue >= 1) {
				return String.format("%.2fMB", gbvalue);
			} else {
				gbvalue = size / 1024.0;
				return String.format("%.2fKB", gbvalue);
			}
		}
	}
	/**
	 * Unlike getTotalSpace, this catches no exception, so a bad path reaches the caller. The older
	 * branch casts each int to long before multiplying so the product cannot overflow int.
	 */
	public static long getTotalSpaceBytes(String path) {
		StatFs stat = new StatFs(path);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return stat.getBlockSizeLong() * stat.getBlockCountLong();
		} else {
			return (long) stat.getBlockSize() * (long) stat.getBlockCount();
		}
	}

	public static long getUsedSpace(String path) {
		StatFs stat = new StatFs(path);
		long availableSpace = 0;
		long totalSpace = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			availableSpace = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
			totalSpace = stat.getBlockSizeLong() * stat.getBlockCountLong();
		} else {
			availableSpace = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
			totalSpace = (long) stat.getBlockSize() * (long) stat.getBlockCount();

		}
		return totalSpace - availableSpace;
	}
	/**
	 * Builds the list in stages. First comes a primary path from EMULATED_STORAGE_TARGET or
	 * EXTERNAL_STORAGE, with a fixed fallback, then each SECONDARY_STORAGE entry. On API 23 and
	 * later with write permission granted, all of those are dropped. On API 19 and later, readable
	 * roots of the app's external files directories are added if not already present, and a found
	 * USB mount is appended last.
	 */
	public static synchronized ArrayList<String> getStorageDirectories(
			Context context) {
		final ArrayList<String> storageDirectories = new ArrayList<String>();
		final String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
		final String rawSecondaryStorageStr = System.getenv("SECONDARY_STORAGE");
		final String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");
		if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
			if (TextUtils.isEmpty(rawExternalStorage)) {
				storageDirectories.add("/storage/sdcard0");
			} else {
				storageDirectories.add(rawExternalStorage);
			}
		} else {
			String rawUserId;
			// On API 17 and later, the primary external path's last folder counts as a user ID
			// when it parses as an integer. /storage/emulated/0 yields "0", so the entry becomes
			// the emulated target plus "/0".
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				rawUserId = "";
			} else {
				final String path = Environment.getExternalStorageDirectory().getAbsolutePath();
				final String[] folders = SLASH_PATTERN.split(path);
				final String lastFolder = folders[folders.length - 1];
				boolean isDigit = false;
				try {
					Integer.valueOf(lastFolder);
					isDigit = true;
				} catch (NumberFormatException ignored) {
				}
				rawUserId = isDigit ? lastFolder : "";
			}
			if (TextUtils.isEmpty(rawUserId)) {
				storageDirectories.add(rawEmulatedStorageTarget);
			} else {
				storageDirectories.add(rawEmulatedStorageTarget + File.separator + rawUserId);
			}
		}
		if (!TextUtils.isEmpty(rawSecondaryStorageStr)) {
			// The variable holds several paths joined by the platform path separator, which is ':'
			// on Android.
			final String[] rawSecondaryStorage = rawSecondaryStorageStr
					.split(File.pathSeparator);
			Collections.addAll(storageDirectories, rawSecondaryStorage);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& hasWriteStoragePermission(context)) {
			storageDirectories.clear();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String strings[] = getExternalFilesDirRoots(context);
			for (String string : strings) {
				File f = new File(string);
				if (!storageDirectories.contains(string)) {
					if (isReadableDirectory(f)) {
						storageDirectories.add(string);
					}
				}

			}
		}
		File file = findUsbStorage();
		if (file != null) {
			if (!storageDirectories.contains(file.getPath())) {
				storageDirectories.add(file.getPath());
			}

		}

		return storageDirectories;
	}

	@SuppressWarnings("ResultOfMethodCallIgnored")
	public static boolean isReadableDirectory(final File file) {
		return file.canRead() && file.isDirectory();
	}

	/**
	 * Returns the first entry under /storage whose name contains "usb" in any case and which is
	 * executable. Otherwise it returns the first of two fixed mount paths that exists and is
	 * executable, or null if neither does. If /storage cannot be listed, the loop's exception is
	 * swallowed and the fixed paths are still tried.
	 */
	private static File findUsbStorage() {
		File rootPath = new File("/storage");
		try {
			File files[] = rootPath.listFiles();
			for (File file : files) {
				if (file.exists() && ((file.getName().toLowerCase().contains("usb")))) {
					if (file.canExecute())
						return file;
				}
			}
		} catch (Exception e) {
		}
		rootPath = new File("/mnt/sdcard/usbStorage");
		if (rootPath.exists() && rootPath.canExecute()) {
			return rootPath;
		}
		rootPath = new File("/mnt/sdcard/usb_storage");
		if (rootPath.exists() && rootPath.canExecute()) {
			return rootPath;
		}
		return null;
	}

	private static boolean hasWriteStoragePermission(final Context context) {
		return ActivityCompat.checkSelfPermission(context,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Cuts each non-null app files directory at its last "/Android/data" to get the volume root,
	 * so /storage/emulated/0/Android/data/<package>/files/external becomes /storage/emulated/0. It
	 * then canonicalizes the path, keeping the raw path if that throws. A fixed fallback path is
	 * returned when nothing matched.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static String[] getExternalFilesDirRoots(final Context context) {
		final List<String> result = new ArrayList<>();
		final File[] externalFilesDirs = context
				.getExternalFilesDirs("external");
		for (final File file : externalFilesDirs) {
			if (file != null) {
				final int index = file.getAbsolutePath().lastIndexOf(
						"/Android/data");
				if (index >= 0) {
					String path = file.getAbsolutePath().substring(0, index);
					try {
						path = new File(path).getCanonicalPath();
					} catch (final IOException e) {

					}
					result.add(path);
				}
			}
		}
		if (result.isEmpty()) {
			result.add("/storage/sdcard1");
		}
		return result.toArray(new String[0]);
	}

	public static void listStorageDirectories(Context context, boolean showLog) {
		if (showLog) {
			ArrayList<String> directories = getStorageDirectories(context);
			for (int i = 0; i < directories.size(); i++) {
			}
		}
	}

}
