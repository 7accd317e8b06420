/*
 * Keeps one Java-serialized object in a file whose name is fixed by open, under the configured
 * cache root on external storage. save writes the object with ObjectOutputStream, load reads it
 * back or returns null on any failure, and clear deletes the file. Each method rebuilds the path
 * from AppConfig and calls FileUtils.createExternalDir every time. The object must be
 * Serializable; otherwise the IOException is printed and the file is left empty or partly written.
 */
package com.pelvitec.i.media;

import com.pelvitec.app.AppConfig;
import com.pelvitec.app.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectStore<T> {
    private String fileName = "";
    
    public static ObjectStore<Object> open(String fileName) {
        // A store per call: threads saving at once (the community and its posts) each keep their
        // own file name, so neither writes into the other's file.
        ObjectStore<Object> store = new ObjectStore<Object>();
        store.setFileName(fileName);
        return store;
    }
    
    private void setFileName(String fileName) {
        this.fileName = fileName;
    }
    
    public void save(Object obj) {
        // A null object leaves the existing file untouched rather than clearing it.
        if (obj == null) {
            return;
        }
        
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // Opening a FileOutputStream truncates the file, so a failed write loses the earlier
            // contents.
            fos = openOutput(fileName);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(obj);
            
        } catch (IOException e) {
            e.printStackTrace();
            
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    @SuppressWarnings("resource")
    public Object load() {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        // Marks that the object stream was actually built, so the finally block closes it only in
        // that case.
        boolean closeOis = false;
        try {
            // openInput creates an empty file when none exists, so a first load meets an empty
            // stream; ObjectInputStream then throws, the exception is printed below, and null is
            // returned.
            fis = openInput(fileName);
            if (fis != null) {
                ois = new ObjectInputStream(fis);
                closeOis = true;
                Object result = ois.readObject();
                ois.close();
                return result;
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                
                if (closeOis) {
                    ois.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    public void clear() {
        deleteFile(fileName);
    }
    
    public FileOutputStream openOutput(String fileName) throws FileNotFoundException {
        File file = new File(FileUtils.createExternalDir(AppConfig.getInstance().getCacheRoot()), fileName);
        // The file is created in advance; FileOutputStream would create it anyway, so a
        // createNewFile failure is only printed.
        if (file != null && !file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        return new FileOutputStream(file);
    }
    
    public FileInputStream openInput(final String fileName) throws FileNotFoundException {
        final File file = new File(FileUtils.createExternalDir(AppConfig.getInstance().getCacheRoot()), fileName);
        // Creating the file here means a missing file reaches the caller as an empty stream, not
        // as FileNotFoundException.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        return new FileInputStream(file);
    }
    
    public void deleteFile(final String fileName) {
        final File file = new File(FileUtils.createExternalDir(AppConfig.getInstance().getCacheRoot()), fileName);
        // The delete result is not checked; clearing a missing file does nothing.
        if (file != null && file.exists()) {
            file.delete();
        }
    }
    
    
}
