/*
 * Decides whether the CPU is x86. Any Build.ID on a fixed list returns true at once. Otherwise the
 * code reads the machine field of the ELF header in the system libc.so. A missing file, a read
 * error or any other machine value gives false.
 */
package com.obbedex.services.util;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 设备兼容工具类
 * 
 * 提供设备特定的兼容性处理方法
 */
public class DeviceCompat {
    
    // 目标设备标识符
    private static final String DEVICE_ID_1 = "V417IR";
    private static final String DEVICE_ID_2 = "PI";
    private static final String DEVICE_ID_3 = "W528JS";
    
    /**
     * 检测当前设备是否为目标设备之一
     * 
     * @return true 如果是目标设备，false 否则
     */
    public static boolean isTargetDevice() {
        // Exact, case-sensitive matches against Build.ID; any other ID falls through to the
        // libc.so check.
        return DEVICE_ID_1.equals(Build.ID) 
                || DEVICE_ID_2.equals(Build.ID)
                || DEVICE_ID_3.equals(Build.ID);
    }

    /**
     * 判断当前设备是否运行在x86架构的CPU上
     * 
     * @return true 如果是x86架构，false 否则
     */
    public static boolean isX86Arch() {
        if (isTargetDevice()) {
            return true;
        }
        File libcFile = new File(Environment.getRootDirectory(), "lib/libc.so");
        if (libcFile.exists()) {
            RandomAccessFile accessFile = null;
            try {
                accessFile = new RandomAccessFile(libcFile, "r");
                // ELF 头中 e_machine 字段的偏移
                accessFile.seek(0x12);
                byte[] eMachine = new byte[2];
                accessFile.readFully(eMachine);
                // e_machine is a little-endian 16-bit value, so the bytes 3E 00 combine to 0x3E.
                int machine = (eMachine[0] & 0xFF) | ((eMachine[1] & 0xFF) << 8);

                if (machine == 0x03 /*EM_386*/ || machine == 0x3E /*EM_X86_64*/) {
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the file whether the check returned true, threw, or
                // fell through.
                try {
                    if (accessFile != null) {
                        accessFile.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        return false;
    }
}
