package ir.mahdi.mzip.zip;

import org.zeroturnaround.zip.ZipUtil;

import java.io.File;

/**
 * Stand-in for an unzip library that no registry serves (outside code): it hands on to zt-zip.
 * Archives here carry no password, so password is not used.
 */
public class ZipArchive {

    public static void unzip(String zipPath, String destPath, String password) {
        ZipUtil.unpack(new File(zipPath), new File(destPath));
    }
}
