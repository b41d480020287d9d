/*
 * Extracts zip archive entries beneath an output folder. Before anything is written, each entry's
 * path is resolved canonically and rejected with an IOException if it falls outside that folder.
 * unzip depends on directory entries appearing before the files inside them, while
 * unzipWithFolders creates each intermediate folder itself. Both methods stop at the first entry
 * that throws.
 */
package com.telvero.ml.json;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
	
	public void unzip(String zipPath, String outputFolder) throws IOException {
		File folder = new File(outputFolder);
		// mkdir creates only the last path level, so the parent of outputFolder must already
		// exist.
		if (!folder.exists()) {
			folder.mkdir();
		}

		ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
		ZipEntry entry = zip.getNextEntry();

		while (entry != null) {
			String filepath = outputFolder + File.separator + entry.getName();
			ensureInsideFolder(outputFolder, filepath);
			// A file entry here is written directly, so its directory must already have been made
			// by an earlier directory entry; otherwise FileOutputStream throws.
			if (!entry.isDirectory()) {
				// if zip entry is a file, write the file
				writeEntry(zip, filepath);
			} 
			else {
				// if zip entry is a directory, create directory
				File dir = new File(filepath);
				dir.mkdir();
				zip.closeEntry();
			}
			zip.closeEntry();
			entry = zip.getNextEntry();
		}
		zip.close();
	}
	
	/* Extract folders along with files */
	public void unzipWithFolders(String zipPath, String outputFolder) throws IOException {
		
		File folder = new File(outputFolder);
		if (!folder.exists()) {
			folder.mkdir();
		}

		ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
		ZipEntry entry = zip.getNextEntry();

		while (entry != null) {
			String filepath = outputFolder + File.separator + entry.getName();
			ensureInsideFolder(outputFolder, filepath);
			if (!entry.isDirectory()) {
				// Zip entry names use "/", so "a/b/c.txt" splits into a, b and c.txt. The loop
				// creates outputFolder/a/ and then outputFolder/a/b/, and finally writes
				// outputFolder/a/b/c.txt.
				String[] separatedFileName = entry.getName().split("\\/");
				
				if(separatedFileName.length > 1){
					String zipfileHiberarchy = "";
					for(int index = 0; index < separatedFileName.length; index++){
						
						if(index < separatedFileName.length - 1){
							zipfileHiberarchy += separatedFileName[index] + "/";
						
							String createdFolderPath = outputFolder + File.separator + zipfileHiberarchy;
							ensureInsideFolder(outputFolder, createdFolderPath);
							/* check for the existence of the folder. if it does not exist create the folder */
							File fileFolder = new File(createdFolderPath);
							if (!fileFolder.exists()) {
								// A single mkdir is enough because the previous iteration already
								// created the parent folder.
								fileFolder.mkdir();
							}
						}else {
							
							zipfileHiberarchy += separatedFileName[index];
							
							filepath = outputFolder + File.separator + zipfileHiberarchy;
							ensureInsideFolder(outputFolder, filepath);
							/* if zip entry is a file, write the file */
							writeEntry(zip, filepath);
							zip.closeEntry();
						}
					}
					
				}else{
					// if zip entry is a file, write the file
					writeEntry(zip, filepath);
				}
			} else {
				// if zip entry is a directory, create directory
				File dir = new File(filepath);
				dir.mkdir();
				zip.closeEntry();
			}
			zip.closeEntry();
			entry = zip.getNextEntry();
		}
		zip.close();
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links. With base /data/out, the entry "../x"
	 * resolves to /data/x, fails the prefix test and throws. Adding the separator to the prefix
	 * keeps /data/outside from matching /data/out, and the equality test admits an entry that
	 * resolves to the base itself.
	 */
	private void ensureInsideFolder(String outputFolder, String filepath) throws IOException {
		String base = new File(outputFolder + File.separator).getCanonicalPath();
		String target = new File(filepath).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!target.equals(base) && !target.startsWith(prefix)) {
			throw new IOException("Zip entry is outside of the target folder: " + filepath);
		}
	}
	
	private void writeEntry(ZipInputStream zip, String filepath) throws IOException {
		
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filepath));
		
		// zip.read returns -1 at the end of the current entry, not the end of the archive, so only
		// this entry's bytes are copied.
		byte[] bytesIn = new byte[4096];
		int read = 0;
		while ((read = zip.read(bytesIn)) != -1) {
			bos.write(bytesIn, 0, read);
		}
		bos.close();
		
	}
}
