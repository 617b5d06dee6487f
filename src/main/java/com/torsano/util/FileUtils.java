/*
 * Static file helpers for the app's data directory and media: recursive deletion, resolving file
 * and content URIs to paths, blocking HTTP downloads, copying, MD5 hashing, zip extraction and
 * file-name splitting. cacheImageFromUri chains several of them, trying the image pipeline's disk
 * cache first and then getFilePathFromUri or downloadFileSynchronously depending on the scheme.
 * unzip uses deleteRecursively to remove a partly extracted tree, and unzipToSiblingDir names its
 * target with getFileNameWithoutExtension. Most helpers report failure by returning null or false
 * rather than throwing.
 */
package com.torsano.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.torsano.ApiManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FileUtils {

    private static final String tag = FileUtils.class.getSimpleName();

    /**
     * Deletes everything inside directory but leaves the directory itself, so callers such as
     * unzip and deleteFileOrDirectory delete it afterwards. A null, missing or non-directory
     * argument is only logged, and failed deletions are ignored.
     */
    public static void deleteRecursively(File directory) {
        if (directory == null || !directory.exists() || !directory.isDirectory()) {
            Logger.logDebug(tag, "폴더가 없습니다.");
            return;
        }

        String[] children = directory.list();
        if (children != null) {
            for (String child : children) {
                File childFile = new File(directory, child);
                // A listed child can disappear before it is checked, and such entries are skipped.
                if (!childFile.exists())
                    continue;
                if (childFile.isDirectory()) {
                    // Subdirectories are emptied first because File.delete fails on a non-empty
                    // directory.
                    deleteRecursively(childFile);
                }
                childFile.delete();
            }
        }
    }

    public static void deleteAzarDirectory() {
        // Empties a fixed subdirectory under ApiManager.dataDirectory; the subdirectory itself is
        // not removed.
        deleteRecursively(new File(ApiManager.dataDirectory + File.separator + "Azar"));
    }

    /**
     * Converts uri to local file path. Supports only
     * "file" and "content" schemes.
     */
    public static String getFilePathFromUri(Context context, Uri fileUri) {
        // Stays null for a null context or URI, for any scheme other than "file" or "content", for
        // an empty query result, or for a null column value.
        String filePath = null;
        if (context != null && fileUri != null) {
            if ("file".equals(fileUri.getScheme())) {
                filePath = fileUri.getPath();
            } else if ("content".equals(fileUri.getScheme())) {
                String[] columnNames = null;
                // URIs from the "com.torsano.android.provider" authority are queried with a null
                // projection, and their column 0 is read as a path relative to external storage.
                // Any other authority is asked for the MediaStore DATA column.
                boolean useMediaProviderContract = TextUtils.equals("com.torsano.android.provider", fileUri.getAuthority());
                if (!useMediaProviderContract) {
                    columnNames = new String[]{MediaStore.Images.ImageColumns.DATA};
                }
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(fileUri, columnNames, null, null, null);
                    if (cursor != null && cursor.moveToNext()) {
                        if (useMediaProviderContract) {
                            // Use our FileProvider contract to obtain path.
                            String fileLocalPath = cursor.getString(0);
                            if (fileLocalPath != null) {
                                // For example, a stored value "Pictures/a.jpg" becomes that
                                // relative path under Environment.getExternalStorageDirectory().
                                File cachedFile = new File(Environment.getExternalStorageDirectory(), fileLocalPath);
                                filePath = cachedFile.getPath();
                            }
                        } else {
                            // This is not our custom FileProvider, it's gallery (or other) FileProvider.
                            // Retrieve file path with usual hack, columnNames is always MediaStore.Images.ImageColumns.DATA.
                            filePath = cursor.getString(0);
                        }
                    }
                } finally {
                    if (cursor != null) {
                        // The cursor is closed in finally, so it is released even when a query
                        // step throws.
                        cursor.close();
                    }
                }
            }
        }
        return filePath;
    }

    /**
     * Downloads a URL with a blocking OkHttp call into a new file under ApiManager.dataDirectory
     * and returns its path. It returns null for a URL not starting with "http", a non-200 status,
     * a null body, a directory that can't be created, or any exception.
     */
    public static String downloadFileSynchronously(String targetUrlString) {
        String cachedFilePath = null;
        if (targetUrlString != null && targetUrlString.startsWith("http")) {
            try {
                // Create data directory
                File dataDirectory = new File(ApiManager.dataDirectory);
                // The flag stays true when the directory already exists, so only a failed mkdirs
                // stops the download.
                boolean directoryCreated = true;
                if (!dataDirectory.exists()) {
                    directoryCreated = dataDirectory.mkdirs();
                }

                if (directoryCreated) {
                    // Generate target file path
                    StringBuilder sb = new StringBuilder();
                    sb.append(dataDirectory.getAbsolutePath());
                    sb.append(File.separator);
                    sb.append("downloaded_");
                    // The file is named after the current time in milliseconds, as
                    // downloaded_<millis>, with no extension.
                    sb.append(System.currentTimeMillis());
                    String targetFilePath = sb.toString();

                    // Initiate http request and get the stream of downloaded file data
                    OkHttpClient httpClient = new OkHttpClient.Builder()
                            .connectTimeout(5, TimeUnit.SECONDS)
                            .readTimeout(5, TimeUnit.SECONDS)
                            .build();
                    // The client allows five seconds to connect and five seconds between reads; a
                    // timeout surfaces as an exception, and the method returns null.
                    Request request = new Request.Builder().url(targetUrlString).build();
                    Response response = httpClient.newCall(request).execute();
                    // Only exactly 200 counts as success; other 2xx codes such as 204 are only
                    // logged.
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        ResponseBody body = response.body();
                        if (body != null) {
                            InputStream inputStream = body.byteStream();
                            BufferedInputStream in = new BufferedInputStream(inputStream);
                            FileOutputStream out = new FileOutputStream(targetFilePath);
                            byte data[] = new byte[1024];
                            int count;
                            long total = 0;
                            // Copies the body in 1 KB chunks until read returns -1 at its end.
                            while ((count = in.read(data)) != -1) {
                                total += count;
                                out.write(data, 0, count);
                            }

                            out.flush();
                            out.close();
                            in.close();
                            // The path is set only after the file has been fully written and
                            // closed.
                            cachedFilePath = targetFilePath;
                        }
                    } else {
                        Logger.logDebug(tag, "HTTP request failed at downloadFileThroughHttpSynchronously()!");
                        Logger.logDebug(tag, response.toString());
                    }
                } else {
                    Logger.logError(tag, "Error: failed to create the directory! path = " + dataDirectory.getAbsolutePath());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a timeout or an error during the copy, makes the result
                // null.
                cachedFilePath = null;
            }
        }

        return cachedFilePath;
    }

    /**
     * Copies fileSrc over fileDst, creating or overwriting it, and returns true only when opening,
     * copying and closing all succeed. A null or missing source, or a null destination, returns
     * false without touching any file.
     */
    public static boolean copyFile(File fileSrc, File fileDst) {
        boolean result = false;
        if (fileSrc != null && fileSrc.exists() && fileDst != null) {
            InputStream in = null;
            OutputStream out = null;
            try {

                in = new FileInputStream(fileSrc);
                out = new FileOutputStream(fileDst);
                copyStream(in, out);
                out.flush();
                // Closing inside try makes a failed close count as a failure. The finally block
                // closes again to cover the exception paths, where the streams may still be open.
                out.close();
                in.close();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                StreamUtils.closeQuietly(in);
                StreamUtils.closeQuietly(out);
            }
        }
        return result;
    }

    /**
     * Copies in 16 KB chunks until end of stream and leaves both streams open, because the caller
     * owns and closes them.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        final byte[] buffer = new byte[16 * 1024];
        int c;
        while ((c = in.read(buffer)) != -1) {
            out.write(buffer, 0, c);
        }
    }

    /**
     * Returns true only when filePath is non-null, the file exists and delete succeeds. A
     * non-empty directory can't be removed this way; deleteFileOrDirectory covers that case.
     */
    public static boolean deleteFile(String filePath) {
        boolean result = false;
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                result = file.delete();
            }
        }
        return result;
    }


    /**
     * Returns a local file holding the image at sourceUri, or null. It first looks for the
     * encoded-image entry in the Fresco main disk cache. Otherwise it resolves a file or content
     * URI in place through getFilePathFromUri, or downloads an http(s) URI through
     * downloadFileSynchronously.
     */
    public static File cacheImageFromUri(Context context, Uri sourceUri) {
        File resultFile = null;

        // Get cached file
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(sourceUri), null);
        if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
            // The cached resource is cast to FileBinaryResource to reach its backing file, so this
            // expects a file-based disk cache.
            resultFile = ((FileBinaryResource) ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey)).getFile();
        } else if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
            resultFile = ((FileBinaryResource) ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey)).getFile();
        }

        // Cache it now
        if (resultFile == null) {
            if (sourceUri.getScheme().equals("file") || sourceUri.getScheme().equals("content")) {
                String cachedFilePath = FileUtils.getFilePathFromUri(context, sourceUri);
                if (cachedFilePath == null) {
                    Logger.logDebug(tag, "Error: cachedFilePath is null after getFilePathFromUri()!");
                    return null;
                } else {
                    // The result points at the existing file; nothing is copied into a cache.
                    resultFile = new File(cachedFilePath);
                }
            } else if (sourceUri.getScheme().startsWith("http")) {
                // Download the file
                String cachedFilePath = FileUtils.downloadFileSynchronously(sourceUri.toString());
                if (cachedFilePath == null) {
                    Logger.logDebug(tag, "Error: cachedFilePath is null after downloadFileThroughHttpSynchronously()!");
                    return null;
                } else {
                    resultFile = new File(cachedFilePath);
                }
            } else {
                // Other schemes leave resultFile null, and the check below turns that into a
                // logged null result.
                Logger.logVerbose(tag, "Unsupported URI scheme is detected at cacheImageFileFromUri()!");
            }
        }

        // This check also catches a resolved path whose file doesn't exist.
        if (resultFile == null || !resultFile.exists()) {
            Logger.logDebug(tag, "Could not cache the image at cacheImageFileFromUri()! targetUri = " + sourceUri.toString());
            resultFile = null;
        }

        return resultFile;
    }

    /**
     * Hashes the file in 4 KB reads and returns the MD5 as 32 lowercase hex characters. It returns
     * null if the algorithm is unavailable or reading fails, for example when the file is missing.
     */
    public static String calculateMd5(String filePath) {
        File fileToRead = new File(filePath);
        String md5Hash;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            FileInputStream inputStream = new FileInputStream(fileToRead);
            try {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    md.update(buffer, 0, read);
                }
            } finally {
                // Closing in finally releases the file even when a read throws.
                StreamUtils.closeQuietly(inputStream);
            }
            byte[] digestBytes = md.digest();

            StringBuilder hldigest = new StringBuilder(digestBytes.length * 2);
            for (byte digestByte : digestBytes) {
                // Masking with 0xff turns the signed byte into 0..255, so each byte gives exactly
                // two digits: byte -1 becomes "ff" and byte 10 becomes "0a".
                hldigest.append(String.format("%02x", digestByte & 0xff));
            }
            md5Hash = hldigest.toString();
        } catch (NoSuchAlgorithmException | IOException ex) {
            Logger.logErrorWithThrowable(tag, "Cannot calculate MD5 hash", ex);
            md5Hash = null;
        }

        return md5Hash;
    }

    /**
     * Extracts every entry of zip under targetDir and returns true on success. A zip that can't be
     * opened throws FileNotFoundException before the try. Any later IOException is logged, deletes
     * targetDir with all its contents and returns false; this covers a rejected entry path, a
     * directory that can't be made and an archive with no entries.
     */
    public static boolean unzip(final File zip, final File targetDir) throws FileNotFoundException {
        boolean result = true;

        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)));
        try {
            byte[] buffer = new byte[8192];
            boolean foundEntry = false;

            ZipEntry entry = null;
            while ((entry = zin.getNextEntry()) != null) {
                File targetFileOrDir = new File(targetDir, entry.getName());
                // Reject entries that would be written outside of the target directory
                String targetDirPath = targetDir.getCanonicalPath();
                String entryPath = targetFileOrDir.getCanonicalPath();
                // Comparing canonical paths rejects entries that climb out: with targetDir
                // /data/out, the entry "../x" resolves to /data/x and fails. Adding the separator
                // keeps a sibling such as /data/outer from passing the prefix test.
                if (!entryPath.equals(targetDirPath) && !entryPath.startsWith(targetDirPath + File.separator)) {
                    throw new IOException("Entry is outside of the target directory: " + entry.getName());
                }
                // File entries get their parent directory created too, since an archive may list
                // files without separate directory entries.
                File targetDirToMake = entry.isDirectory() ? targetFileOrDir : targetFileOrDir.getParentFile();
                if (!targetDirToMake.isDirectory() && !targetDirToMake.mkdirs()) {
                    // failed to make dir
                    throw new FileNotFoundException("Failed to ensure directory: " +
                            targetDirToMake.getAbsolutePath());
                }
                if (entry.isDirectory()) {
                    // A directory entry counts as content, so an archive that holds only
                    // directories still succeeds.
                    foundEntry = true;
                    continue;
                }
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(targetFileOrDir);
                    int n;
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so each file gets only its own bytes.
                    while ((n = zin.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    foundEntry = true;
                } catch (IOException e) {
                    Logger.logErrorWithThrowable(tag, "unzipping entry " + entry.getName(), e);
                    throw e;
                } finally {
                    // The output is closed in finally for each entry, so a failed write doesn't
                    // leave it open.
                    StreamUtils.closeQuietly(out);
                }
            }

            if (!foundEntry) {
                // An archive that yields no entries, such as an empty zip or data that isn't a
                // zip, is treated as a failure.
                throw new IOException("invalid/empty zip file");
            }
        } catch (IOException e) {
            Logger.logErrorWithThrowable(tag, "unzipping " + zip.getName() + " " + zip.length(), e);
            if (targetDir.exists()) {
                // deleteRecursively only empties the directory, so the directory itself is deleted
                // separately.
                FileUtils.deleteRecursively(targetDir);
                targetDir.delete();
            }
            result = false;
        } finally {
            StreamUtils.closeQuietly(zin);
        }

        return result;
    }

    /**
     * Extracts next to the archive, into a directory named after it without its extension:
     * /a/b/pack.zip goes into /a/b/pack. Returns that directory, or null when unzip fails or the
     * archive can't be opened.
     */
    public static File unzipToSiblingDir(File file) {
        File resultDir;
        File unzippedDir = new File(file.getParentFile(), getFileNameWithoutExtension(file));
        try {
            resultDir = unzip(file, unzippedDir) ? unzippedDir : null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            resultDir = null;
            Logger.logVerbose(tag, "FileNotFoundException at unzipAsDirAndGetResultDir");
        }

        return resultDir;
    }

    /**
     * Gets the extension of a file name, like "png" or "jpg".
     *
     * @return Extension without the dot("."); "" if there is no extension.
     */
    public static String getFileExtension(File file) {
        return getFileExtension(file.getName());
    }

    /**
     * Gets the extension of a file name, like "png" or "jpg".
     *
     * @return Extension without the dot("."); "" if there is no extension
     * or path was null.
     */
    public static String getFileExtension(String path) {
        // A null path gives "" instead of throwing.
        if (path == null) {
            return "";
        }

        int dot = path.lastIndexOf(".");
        // A dot before the last path separator belongs to a directory name
        if (Math.max(path.lastIndexOf("/"), path.lastIndexOf("\\")) > dot) {
            dot = -1;
        }
        return dot >= 0 ? path.substring(dot + 1) : "";
    }

    /**
     * Gets the name of a file without its extension.
     *
     * @return Name without extension (excluding the dot("."));
     * "" if the name has no dot after its first character.
     */
    public static String getFileNameWithoutExtension(File file) {
        return getFileNameWithoutExtension(file.getName());
    }

    /**
     * Gets a file name without its extension.
     *
     * @return Name without extension (excluding the dot("."));
     * "" if the name has no dot after its first character.
     */
    public static String getFileNameWithoutExtension(String path) {
        int dot = path.lastIndexOf(".");
        // Requiring dot > 0 means a leading dot doesn't count: ".hidden" gives "" while "a.b.c"
        // gives "a.b". Directories in a path string are kept, so "dir/a.png" gives "dir/a".
        return dot > 0 ? path.substring(0, dot) : "";
    }

    /**
     * Returns false for a missing target. A directory is emptied first so the final delete can
     * succeed, and the result is that delete's outcome.
     */
    public static boolean deleteFileOrDirectory(File targetFileOrDir) {
        if (!targetFileOrDir.exists()) {
            return false;
        }

        if (targetFileOrDir.isDirectory()) {
            deleteRecursively(targetFileOrDir);
        }

        return targetFileOrDir.delete();
    }
}
