/*
 * Static helpers over the file system: a name search through a folder tree, listing a folder's
 * entries, summing file sizes, deleting a folder tree, and zipping a folder's files into memory.
 * Each folder walk uses File.listFiles and treats a null result (missing or unreadable folder) as
 * empty rather than failing.
 */
package com.lanneren.sessiondata;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils
{

    private static FileFilter existing = new FileFilter()
    {
        @Override
        public boolean accept(File pathname)
        {
            return pathname.exists();
        }
    };

    public static ArrayList<File> searchFiles(File parent, String fileName) {
        return searchFiles(parent, fileName, new ArrayList<File>());
    }

    /**
     * All matches go into the shared listToFill, so the recursive calls' return values are not
     * needed. A folder whose name matches case-insensitively is added and its contents are not
     * searched; for example, searching "data" in root/a/Data/data adds only root/a/Data. The
     * result is null only when parent is null.
     */
    public static ArrayList<File> searchFiles(File parent, String fileName,
            ArrayList<File> listToFill)
    {
        ArrayList<File> res = null;
        if (parent == null)
            res = null;
        else if (parent.getName().equalsIgnoreCase(fileName))
        {
            listToFill.add(parent);
            res = listToFill;
        }
        else
        {
            File[] listFiles = parent.listFiles();
            if (listFiles != null)
                for (File f : listFiles)
                    searchFiles(f, fileName, listToFill);
            res = listToFill;
        }
        return res;
    }

    /**
     * The filter keeps only entries that exist, so plain files pass along with folders; a null
     * listing gives an empty list.
     */
    public static ArrayList<File> getSubFolders(File ofFolder)
    {
        File[] entries = ofFolder.listFiles(existing);
        return entries == null ? new ArrayList<File>() : new ArrayList<File>(
                        Arrays.asList(entries));
    }

    public static ArrayList<File> getFiles(File inFolder)
    {
        File[] entries = inFolder.listFiles();
        return entries == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(entries));

    }

    public static void main(String[] args)
    {
        System.out.println(getSubFolders(new File(
                        "C:\\Users\\user\\Desktop\\Pointer\\mail.jar")));

    }

    /**
     * Recursive byte total of all files below dir; folder entries add nothing themselves. A
     * missing or unreadable folder adds nothing.
     */
    public static long sizeOf(File dir)
    {

        long length = 0;

        File[] files = dir.listFiles();
        if (files != null)
            for (File file : files)
                if (file.isFile())
                    length += file.length();
                else
                    length += sizeOf(file);

        return length;
    }

    /**
     * Files are deleted first and subfolders are cleared recursively, so each folder is empty when
     * its own delete runs at the end. Results of delete are ignored, so a file that cannot be
     * deleted stays behind silently and its folder is then left in place.
     */
    public static void clearFolder(File dir)
    {
        if (dir != null && dir.listFiles() != null)
        {
            File[] listFiles = dir.listFiles();
            if (listFiles != null)
            {
                for (int i = 0; i < listFiles.length; i++)
                {
                    File file = listFiles[i];
                    if (file != null)
                        if (file.isFile())
                            file.delete();
                        else if (file.isDirectory())
                            clearFolder(file);
                }
                dir.delete();
            }
        }
    }

    /**
     * Zips only the direct files of folderName that pass filter, stored flat by name; subfolders
     * are skipped. A non-folder gives an empty array. A file that cannot be read or written
     * throws rather than leaving a partial archive.
     */
    public static byte[] makeZip(File folderName, FileFilter filter) throws IOException
    {
        ZipOutputStream zipStream = null;
        FileInputStream fileIn = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (folderName.isDirectory())
        {
            File[] list = folderName.listFiles(filter);
            if (list != null)
                try
                {
                    zipStream = new ZipOutputStream(out);
                    zipStream.setComment("Created by SUMaster");
                    // Content is copied in 1024-byte chunks; read returns -1 at end of file, which
                    // ends the loop.
                    byte[] buf = new byte[1024];
                    int len;
                    for (int i = 0; i < list.length; i++)
                        if (list[i] != null && list[i].isFile())
                        {
                            zipStream.putNextEntry(new ZipEntry(list[i].getName()));
                            fileIn = new FileInputStream(list[i]);
                            while ((len = fileIn.read(buf, 0, buf.length)) > 0)
                                zipStream.write(buf, 0, len);
                            fileIn.close();
                            zipStream.closeEntry();
                        }
                    // Closing writes the archive's central directory into out, so the bytes from
                    // toByteArray are a complete zip only after this close.
                    zipStream.flush();
                    zipStream.close();

                }
                finally
                {
                    // On an error path this releases the zip stream and any input file still open;
                    // close errors are swallowed so the original IOException is the one that
                    // propagates.
                    if (zipStream != null)
                        try
                        {
                            zipStream.close();
                        }
                        catch (IOException e)
                        {
                        }
                    if (fileIn != null)
                        try
                        {
                            fileIn.close();
                        }
                        catch (IOException e)
                        {
                        }
                }
        }
        // When folderName is not a folder or cannot be listed, nothing was written and this
        // returns an empty array.
        return out.toByteArray();
    }
}
