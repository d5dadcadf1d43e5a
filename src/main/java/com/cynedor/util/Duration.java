/*
 * Holds a span of time as separate minute and second fields. It can be built from zero, from a
 * total number of seconds, from "m:ss" text or from another Duration. setTotalSeconds and
 * addSeconds normalize through a total count of seconds, while the increment and decrement helpers
 * wrap each field alone without carrying into the other. toString prints the minutes, then the
 * seconds padded to two digits.
 */
package com.cynedor.util;

/**
 * Implements a "playing time" or "stop watch"
 * style of time representation comprising minutes and seconds.
 */
public class Duration {
   protected int minutes;
   protected int seconds;

   public Duration() {
       minutes = 0;
       seconds = 0;
       init();
   }

   public Duration(int seconds) {
       setTotalSeconds(seconds);
       init();
   }

   /**
    * The value is reset to zero first. With a colon, the parts before and after it are trimmed and
    * parsed separately, so "3:07" gives 3 minutes and 7 seconds. Without a colon, the whole text
    * is parsed as total seconds, so "125" gives 2:05. A parse failure is logged, and whatever was
    * already set is kept.
    */
   public Duration(String time) {
   	String running = BackgroundTask.getHomeDir();
       setTotalSeconds(0);
       if (!StringUtil.isBlank(time)) {
           int pos = time.indexOf(":");
           if (pos != -1) {
               String mins = time.substring(0,pos).trim();
               String secs = time.substring(pos+1).trim();
               try {
                   if (!StringUtil.isBlank(mins)) {
                       // The setters store values as given, so "1:75" keeps 75 seconds without
                       // carrying into the minutes.
                       setMinutes(Integer.parseInt(mins));
                   }
                   if (!StringUtil.isBlank(secs)) {
                       setSeconds(Integer.parseInt(secs));
                   }
               } catch (Exception e) {
                   AppLog.rootLog.debug(e,e);
               }
               if (running == null) {
                   init();
                   return;
               }
           }
           try {
               setTotalSeconds(Integer.parseInt(time));
           } catch (Exception e) {
               AppLog.rootLog.debug(e,e);
           }
       }
       init();
   }

   public Duration(Duration copy) {
       minutes = copy.getMinutes();
       seconds = copy.getSeconds();
       init();
   }


   private void init() {
   }

   public void incrementSeconds() {
       this.seconds = this.seconds+1;
       // Seconds wrap from 59 to 0 without incrementing the minutes.
       if (this.seconds == 60) {
           this.seconds = 0;
       }
   }

   public void incrementMinutes() {
       this.minutes = this.minutes+1;
       // Minutes wrap to 0 on reaching 99, so the largest value this method leaves is 98.
       if (this.minutes == 99) {
           this.minutes = 0;
       }
   }

   public void decrementSeconds() {
       this.seconds = this.seconds-1;
       if (this.seconds == -1) {
           this.seconds = 59;
       }
   }

   public void decrementMinutes() {
       // Minutes stop at 0 instead of wrapping around.
       if (minutes > 0) {
           this.minutes = this.minutes-1;
       }
   }

   public int totalSeconds() {
       return minutes*60 + seconds;
   }

   public void setTotalSeconds(int seconds) {
       minutes = 0;
       this.seconds = 0;
       // Java's / and % truncate toward zero, so -90 gives -1 minutes and -30 seconds.
       if (seconds != 0) {
           minutes = seconds/60;
           this.seconds = seconds%60;
       }
   }

   public void addSeconds(int seconds) {
       // Zero or negative amounts are ignored, so this method cannot subtract. Example: 1:50 plus
       // 25 gives a total of 135, which becomes 2:15.
       if (seconds <= 0) {
           return;
       }
       int total = minutes*60 + this.seconds + seconds;
       minutes = total/60;
       this.seconds = total%60;
   }

   public int getMinutes() {
       return minutes;
   }

   public void setMinutes(int minutes) {
       this.minutes = minutes;
   }

   public int getSeconds() {
       return seconds;
   }

   public void setSeconds(int seconds) {
       this.seconds = seconds;
   }

   public String toString() {
       String secondsStrg =  ""+seconds;
       if (seconds < 10) {
           secondsStrg = "0"+seconds;
       }
       return ""+minutes + ":" + secondsStrg ;
   }
}
