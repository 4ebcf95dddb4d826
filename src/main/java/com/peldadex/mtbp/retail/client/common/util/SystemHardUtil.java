/*
 * Derives a machine fingerprint for the client. getHardWareSerial reads the first processor's ID
 * by writing a VBScript to a temp file and running it through cscript, then passes that text to
 * MD5Encode. getHDSerial uses the same script-and-process method to read a drive's volume serial,
 * and getMacAddr asks the Sigar library for the first network interface's hardware address; of the
 * three, only the CPU value feeds the fingerprint. The scripts need Windows Script Host, and
 * without it the readers fall back to fixed placeholder text.
 */
package com.peldadex.mtbp.retail.client.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;

import org.hyperic.sigar.NetInterfaceConfig;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.SigarException;
import org.hyperic.sigar.cmd.SigarCommandBase;

public class SystemHardUtil extends SigarCommandBase {

    /**
     * 获取硬件序列号
     * 
     * @return
     */
    public static String getHardWareSerial() {
        String str = null;
        StringBuffer info = new StringBuffer();
        try {
            // A Sigar instance is opened and closed at once; if creating it throws an exception,
            // the method returns an empty string without hashing anything.
            Sigar sigar = new Sigar();
            sigar.close();
            info.append(getCPUSerial());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        MD5 md = new MD5();
        // When no CPU ID is read, the placeholder text is what gets hashed, so every such machine
        // gets the same fingerprint.
        str = md.MD5Encode(info.toString());
        return str;
    }

    public static void main(String[] args) throws Exception {
        String str = getHardWareSerial();
    }

    @Override
    public void output(String[] arg0) throws SigarException {
    }

    private static String getMacAddr() {
        Sigar sigar = null;
        String address = "";
        try {
            sigar = new Sigar();
            String ifaces[] = sigar.getNetInterfaceList();
            if (ifaces != null && ifaces.length > 0) {
                // Only the first name in Sigar's interface list is used, whatever kind of
                // interface it is.
                NetInterfaceConfig cfg = sigar.getNetInterfaceConfig(ifaces[0]);
                address = cfg.getHwaddr();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return address;
    }

    private static String getHDSerial(String drvLetter) {
        String result = "";
        try {
            File file = File.createTempFile("tmp", ".vbs");
            file.deleteOnExit();
            FileWriter fw = new java.io.FileWriter(file);
            // drvLetter goes into the script as given; "C" selects drive C through
            // colDrives.item("C").
            String vbs = "Set objFSO = CreateObject(\"Scripting.FileSystemObject\")\n"
                    + "Set colDrives = objFSO.Drives\n"
                    + "Set objDrive = colDrives.item(\""
                    + drvLetter
                    + "\")\n"
                    + "Wscript.Echo objDrive.SerialNumber";
            fw.write(vbs);
            fw.close();
            Process p = Runtime.getRuntime().exec(
                    "cscript //NoLogo " + file.getPath());
            BufferedReader input = new BufferedReader(new InputStreamReader(p
                    .getInputStream()));
            String line;
            // Output lines are joined with no separator, and reading to the end of the stream
            // waits for the script to finish.
            while ((line = input.readLine()) != null) {
                result += line;
            }
            input.close();
            file.delete();
        } catch (Exception e) {
        }
        // An empty result, whether from no output or from a caught exception, becomes a fixed
        // message saying that no disk ID was read.
        if (result.trim().length() < 1 || result == null) {
            result = "无磁盘ID被读取";
        }
        return result.trim();
    }

    private static String getCPUSerial() {
        String result = "";
        try {
            File file = File.createTempFile("tmp", ".vbs");
            file.deleteOnExit();
            FileWriter fw = new java.io.FileWriter(file);

            // On Error Resume Next lets the script carry on past WMI errors, and exit for stops
            // after the first processor, so a machine with several CPUs reports one ID.
            String vbs = "On Error Resume Next \r\n\r\n"
                    + "strComputer = \".\"  \r\n"
                    + "Set objWMIService = GetObject(\"winmgmts:\" _ \r\n"
                    + "    & \"{impersonationLevel=impersonate}!\\\\\" & strComputer & \"\\root\\cimv2\") \r\n"
                    + "Set colItems = objWMIService.ExecQuery(\"Select * from Win32_Processor\")  \r\n"
                    + " For Each objItem in colItems\r\n"
                    + "     Wscript.Echo objItem.ProcessorId  \r\n"
                    + "     exit for  ' do the first cpu only! \r\n" + "Next                    ";
            fw.write(vbs);
            fw.close();
            Process p = Runtime.getRuntime().exec(
                    "cscript //NoLogo " + file.getPath());
            BufferedReader input = new BufferedReader(new InputStreamReader(p
                    .getInputStream()));
            String line;
            while ((line = input.readLine()) != null) {
                result += line;
            }
            input.close();
            file.delete();
        } catch (Exception e) {
            // fillInStackTrace only records the trace and prints nothing, so a failure shows up
            // only as the placeholder below.
            e.fillInStackTrace();
        }
        if (result.trim().length() < 1 || result == null) {
            result = "无CPU_ID被读取";
        }
        return result.trim();
    }
}
