/*
 * Reads battery state from the sticky broadcast that registerReceiver returns when given a null
 * receiver, and keeps a short history of combined samples. recordLevel takes a sample from
 * getCurrentSample, appends it to levelHistory and trims the list, while getRecentLevels copies
 * out up to the last 10 entries. A single instance is shared through getInstance, and every
 * reading goes through the Context it was first created with.
 */
package app.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.bytedance.JProtect;

import java.util.ArrayList;
import java.util.List;

@JProtect
public class BatteryMonitor {
  private static BatteryMonitor instance;
  private Context context = null;
  private List<Integer> levelHistory = new ArrayList<>();
  private BatteryMonitor(Context context) {
      this.context = context;
  }

  public static BatteryMonitor getInstance(Context context) {
      if(instance == null) {
          synchronized (BatteryMonitor.class) {
              if(instance == null) {
                  // Only the first caller's context is stored, and context arguments on later
                  // calls are ignored.
                  instance = new BatteryMonitor(context);
              }

          }
      }
      return instance;
  }

  public void recordLevel() {
    Integer currentSample = getCurrentSample();
    if (currentSample == null) {
      return;
    }
    levelHistory.add(currentSample);

    try {
      int size = levelHistory.size();
      // Keep only the 10 most recent samples once the history grows past 20
      if (size > 20) {
        // With 21 samples, startIndex is 11, so indices 11 to 20 survive. Between trims the
        // history therefore holds 10 to 20 entries.
        int startIndex = size - 10;
        // The sublist is copied because subList is a view backed by the list that is cleared on
        // the next line.
        List<Integer> recentLevels = new ArrayList<Integer>(levelHistory.subList(startIndex, size));
        levelHistory.clear();
        levelHistory = recentLevels;
      }
    } catch (Throwable e) {}
  }

  public int isCharging() {
      IntentFilter ifilter = new IntentFilter((String) StringDecoder.decode(0x1000001, 0, 0L, "", new byte[] {}));
      Intent batteryStatus = context.registerReceiver(null, ifilter);
      // A null sticky intent means no battery status is available, which callers see as -1.
      if (batteryStatus == null) {
          return -1;
      }
      int status = batteryStatus.getIntExtra((String) StringDecoder.decode(0x1000001, 0, 0L, "", new byte[] {}), -1);
      // A full battery counts as charging, so the result is 1 for charging or full, 0 otherwise,
      // and -1 when no status is available.
      boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
              status == BatteryManager.BATTERY_STATUS_FULL;
      return isCharging ? 1 : 0;
  }

  public int getBatteryPercent() {
      IntentFilter ifilter = new IntentFilter((String) StringDecoder.decode(0x1000001, 0, 0L, "", new byte[] {}));
      Intent batteryStatus = context.registerReceiver(null, ifilter);
      if (batteryStatus == null) {
          return -1;
      }
      int level = batteryStatus.getIntExtra((String) StringDecoder.decode(0x1000001, 0, 0L, "", new byte[] {}), -1);
      int scale = batteryStatus.getIntExtra((String) StringDecoder.decode(0x1000001, 0, 0L, "", new byte[] {}), -1);
      float batteryPct = level / (float) scale;
      // Rounds to tenths of a percent, then the integer division drops the tenth. For example,
      // 0.5678 becomes 567.8, rounds to 568 and returns 56.
      int perMille = Math.round(10 * (batteryPct * 100));
      return perMille / 10;
  }

  public int getRawLevel() {
      IntentFilter ifilter = new IntentFilter((String) StringDecoder.decode(0x1000001, 0, 0L, "", new byte[] {}));
      Intent batteryStatus = context.registerReceiver(null, ifilter);
      if (batteryStatus == null) {
          return -1;
      }
      int level = batteryStatus.getIntExtra((String) StringDecoder.decode(0x1000001, 0, 0L, "", new byte[] {}), -1);
      return level;
  }

  public synchronized int[] getRecentLevels() {
      int size = levelHistory.size();
      if (size <= 0) {
          return new int[]{};
      }
      if (size == 1) {
          return new int[]{levelHistory.get(0)};
      }
      int maxSize = 10;
      List<Integer> appendList = levelHistory;
      try {
          // With 5 samples, startIndex is -5 and is clamped to 0, so all five are returned.
          int startIndex = size - maxSize;
          if (startIndex <= 0) {
              startIndex = 0;
          }
          appendList = appendList.subList(startIndex, size);
          int[] levels = new int[appendList.size()];
          for (int i = 0; i < appendList.size(); i++) {
              levels[i] = appendList.get(i);
          }
          return levels;
      } catch (Throwable th) {
          return new int[]{};
      }
  }

  // Combines the raw level and the percentage into one value: level * 10000 + percent
  public Integer getCurrentSample() {
      try {
          int rawLevel;
          int percent;
          synchronized (this) {
              rawLevel = getRawLevel();
              percent = getBatteryPercent();
          }
          // A raw level of 57 and a percent of 57 give 570057. A missing raw level of -1 makes the
          // sample negative.
          return (rawLevel * 10000) + percent;
      } catch (Exception e) {
          // -10001 is the value that a raw level of -1 and a percent of -1 would produce through
          // the formula above.
          return -10001;
      }
  }
  public String getPercentText() {
      int percent;
      synchronized (this) {
          try {
              percent = getBatteryPercent();
          } catch (Exception e) {
              percent = -1;
          }
      }
      // The text is "-1" whenever the percentage cannot be read.
      return percent+"";
  }
}
