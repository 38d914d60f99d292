/* Replacement for FileScanner's FileInfo (not served by any registry): path and size of a found file. */
package io.haydar.filescanner;

public class FileInfo {
    private final String filePath;
    private final long fileSize;

    public FileInfo(String filePath, long fileSize) {
        this.filePath = filePath;
        this.fileSize = fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    @Override
    public String toString() {
        return filePath + " (" + fileSize + ")";
    }
}
