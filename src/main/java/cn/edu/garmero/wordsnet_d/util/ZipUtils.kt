/*
 * Turns an AES-encrypted archive into extracted files. zipFile decrypts the source with AesCipher
 * into a .zip inside the destination folder. unzipAndDelete then extracts that zip with zip4j,
 * reading entry names as GBK, and removes the temporary zip. zipFile reports any failure as false
 * instead of throwing.
 */
package cn.edu.garmero.wordsnet_d.util

import app.crypto.AesCipher
import java.io.File
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.exception.ZipException
import java.io.IOException
import java.nio.charset.Charset

/**
 * 文件解压缩工具
 */
object ZipUtils {

    /**
     * 由源文件生成zip文件，再解压到目标文件夹
     */
    fun zipFile(file: File, destFile: File): Boolean {
        try {
            // The folder must exist before decryption, because the temporary zip is written inside
            // it.
            if (!destFile.exists()) {
                destFile.mkdir()
            }
            // For example, source words.dat and destination /data/x give /data/x/words.dat.zip.
            val zipFile = File(destFile.absolutePath + File.separator + file.name + ".zip")
            AesCipher.decryptFile(file.absolutePath, zipFile.absolutePath)
            unzipAndDelete(zipFile, destFile)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    /**
     * 解压文件
     * @param file 需要进行解压缩的文件
     * @param destFile 文件需要解压乃存放的位置(文件夹)
     */
    @Throws(ZipException::class, IOException::class)
    fun unzip(file: File, destFile: File) {
        val zFile = ZipFile(file)
        // Entry names are decoded as GBK, so archives whose names use another encoding may extract
        // with garbled file names.
        zFile.setCharset(Charset.forName("GBK"))
        if (!zFile.isValidZipFile) {
            throw ZipException("压缩文件有问题:${file.absolutePath}")
        }
        // A path that does not exist is not a directory either, so the destination folder must
        // already exist; zipFile creates it before calling.
        if (!destFile.isDirectory) {
            throw ZipException("解压路径不是文件夹:${destFile.absolutePath}")
        }
        if (!destFile.exists()) {
            destFile.mkdir()
        }
        zFile.extractAll(destFile.absolutePath)
    }

    /**
     * 解压文件并删除源文件
     */
    @Throws(ZipException::class, IOException::class)
    fun unzipAndDelete(file: File, destFile: File) {
        unzip(file, destFile)
        // The zip is removed only after a full extraction, because any exception from unzip skips
        // this line.
        file.delete()
    }
}
