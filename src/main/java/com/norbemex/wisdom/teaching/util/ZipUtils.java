/*
 * Extracts zip archives into a folder, zips a file or directory tree, and copies a stream into a
 * file. upZipFile resolves the target folder's canonical path once. isInsideDir then checks each
 * entry's resolved path against it, so entries landing outside the folder are skipped, as are
 * files that already exist. The two-argument zipFile opens the archive stream and starts the
 * recursive overload with an empty root, and getZipedFile names an archive beside its source.
 */
package com.norbemex.wisdom.teaching.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
	/** Buffer size */
	private static final int BUFF_SIZE = 4096;
	
	// Extracts the archive into folderPath, skipping entries that already exist
	public static void upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
		
    	File desDir = new File(folderPath);
    	if (!desDir.exists()) {
            desDir.mkdirs();
        }
    	
        // Canonical form resolves ".." segments and links, so isInsideDir compares resolved paths
        // on both sides.
        String basePath = new File(folderPath + File.separator).getCanonicalPath();
        ZipFile zf = new ZipFile(zipFile);
        try {
        for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements();) {
            ZipEntry entry = ((ZipEntry)entries.nextElement());
            
            File desFile = new File( folderPath + File.separator + entry.getName());
            // An entry named "../x.txt" resolves above the base folder, so it is logged and not
            // written.
            if( !isInsideDir(basePath, desFile) ) {
            	Log.w("ZipUtils", "upZipFile skipped entry outside target folder: " + entry.getName());
            	continue;
            }
            // Existing files and directories are never overwritten, so re-running the extraction
            // only adds entries that are still missing.
            if( desFile.exists() ) {
            	continue;
            }
            if( entry.isDirectory() ) {
            	desFile.mkdirs();
            	continue;
            }
            // Parents are created here because a file entry may come without an earlier entry for
            // its directory.
            File fileParentDir = desFile.getParentFile();
            if ( (null != fileParentDir) && (!fileParentDir.exists())) {
            	fileParentDir.mkdirs();
            }
            desFile.createNewFile();
            
            InputStream in = new BufferedInputStream(zf.getInputStream(entry), BUFF_SIZE);
            OutputStream out = new FileOutputStream(desFile);
            byte buffer[] = new byte[BUFF_SIZE];
            int realLength;
            do{
                realLength = in.read(buffer);
                // read returns -1 at end of stream; a zero-length read also stops the copy.
                if( 0 >= realLength) {
                	break;
                }
            	out.write(buffer, 0, realLength);
            } while( true );
            in.close();
            out.close();
        }
        } finally {
            // The archive is closed even when an entry fails mid-extraction.
            zf.close();
        }
	}
	
	private static boolean isInsideDir(String basePath, File file) throws IOException {
		String filePath = file.getCanonicalPath();
		if (filePath.equals(basePath)) {
			return true;
		}
		// Requiring a trailing separator stops base "/data/app" from accepting "/data/app2/x".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}
	
	public static void zipFile(File resFile,ZipOutputStream zipout,String rootpath)  
            throws FileNotFoundException,IOException{  
        // entry path relative to the archive root
        String entryName = rootpath + (rootpath.trim().length()==0?"":File.separator)
                +resFile.getName();
          
        if(resFile.isDirectory()){  
            // A directory adds no entry of its own, so empty directories do not appear in the
            // archive.
            File[] fileList = resFile.listFiles();  
            for(File file : fileList){  
                zipFile(file,zipout,entryName);  
            }  
        }  
        else{
            byte buffer[] = new byte[BUFF_SIZE];  
            BufferedInputStream in = new BufferedInputStream  
                (new FileInputStream(resFile),BUFF_SIZE);  
              
            // Each file's entry is opened before its bytes are written and closed after, since a
            // ZipOutputStream writes one entry at a time.
            zipout.putNextEntry(new ZipEntry(entryName));  
            int realLength;  
            while((realLength = in .read(buffer)) != -1 ){  
                zipout.write(buffer, 0, realLength);
            }  
  
            in.close();  
            zipout.flush();  
            zipout.closeEntry();  
        }  
    }  
    
    // Zips a file or directory into zipedFile
    public static void zipFile(File needZipFile, File zipedFile)  throws Exception {  
        ZipOutputStream zipout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipedFile), BUFF_SIZE));  
        // The empty root makes the top-level entry the source's own name.
        zipFile(needZipFile,zipout, "");
        zipout.close();
    }
    
    public static File getZipedFile(File needZipFile) {
    	// The source must have a parent in its path; for "/sdcard/notes" the archive is
    	// "/sdcard/notes.zip".
    	String zipPath = needZipFile.getParentFile().getAbsolutePath() + "/" + needZipFile.getName() + ".zip";
    	File zipedFile = new File(zipPath);
    	
    	return zipedFile;
    }
    
    public static boolean outputFile(InputStream input ,String filePath, String fileName) {
    	boolean bResult = false;
    	OutputStream out = null;
    	try {
	    	File file = new File(filePath);
	    	if (!file.exists()) {
	    		file.mkdirs();
	    	}
    		// FileOutputStream truncates any existing file with this name.
    		out = new FileOutputStream(filePath + '/' + fileName);
            byte buffer[] = new byte[BUFF_SIZE];
            int realLength;
            do{
                realLength = input.read(buffer);
                if( 0 >= realLength) {
                	break;
                }
            	out.write(buffer, 0, realLength);
            } while( true );
            // True is set only after the whole stream has been copied; any exception leaves false
            // and is logged.
            bResult = true;
    	} catch(Exception e) {
    		Log.d("ZipUtils", "outputFile", e);
    	} finally {
			try {
				// The input stream is closed here as well, so the caller must not reuse it.
				input.close();
				out.close();
			} catch(Exception e) {
			}
    	}
    	
    	return bResult;
    }

}
