/*
 * Reads the kernel's /proc/cpuinfo text into a map of trimmed key/value pairs, and offers a plain
 * lookup on that map.
 */
package com.garvira.android.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CpuInfoReader {
  public static Map<String, String> readCpuInfo() {
    Map<String, String> result = new HashMap<>();
    String[] cpuInfoArray = null;
    FileReader cpuReader = null;
    BufferedReader bufferedReader = null;
    try {
      String cpuInfoPath = File.separator+"proc"+File.separator+"cpuinfo";
      cpuReader = new FileReader(cpuInfoPath);
      bufferedReader = new BufferedReader(cpuReader);
      String line = "";
      while ((line = bufferedReader.readLine()) != null) {
        if (line.contains(":")) {
          // A line like "processor : 0" gives key "processor" and value "0". Text after a second
          // colon is dropped, and a line with nothing after its colon yields one element and is
          // skipped. A repeated key keeps the last value read.
          cpuInfoArray = line.split(":");
          if(cpuInfoArray.length > 1){
            String key = cpuInfoArray[0].trim();
            String value = cpuInfoArray[1].trim();
            result.put(key,value);
          }
        }
      }
    } catch (IOException ex) {
      // On a read error, whatever was parsed so far is returned, possibly an empty map.
      ex.printStackTrace();

    } finally {
      IoUtils.closeQuietly(bufferedReader,cpuReader);
    }
    return result;
  }

  public static String getCpuInfoValue(Map<String, String> cpuInfo, String key) {
    return cpuInfo.get(key);
  }
}
