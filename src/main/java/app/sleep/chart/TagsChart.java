/*
 * Collects sleep statistics per tag and turns them into sorted groups for a BaseSleepGraph.
 * addSession sends untagged sessions to labeledStats and adds tagged sessions to a SleepStats
 * entry for each of their tags, keyed by storage key. prepareGroups builds sortedGroups from those
 * entries. canDraw needs both untagged sleeps and at least one group, and it picks the
 * not-enough-data message that matches whichever is missing. configure clears the per-tag entries,
 * so statistics start fresh after each set-up.
 */
package app.sleep.chart;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import app.sleep.Aid;
import app.sleep.R;
import app.sleep.SelectionSet;
import app.sleep.SettingsStore;

public class TagsChart extends BaseSleepGraph {
   public final HashMap tagStats;
   public final SelectionSet tagMatcher;
   @Override
   public final void configure() {
      super.configure();
      // The map is cleared after the base set-up, so sessions added later are never mixed with
      // those from an earlier run.
      this.tagStats.clear();
   }

   public TagsChart(Context context, SettingsStore settings) {
      super(R.string.stats_topic_tags, "tags", context, settings);
      this.tagStats = new HashMap();
      this.tagMatcher = new SelectionSet(context, 1);
   }

   @Override
   public final boolean canDraw() {
      // Only sessions with null tags reach labeledStats in addSession, so this checks for untagged
      // sleeps.
      boolean hasSleeps = this.labeledStats != null && this.labeledStats.sleepCount > 0;
      boolean hasTags = this.sortedGroups != null && !this.sortedGroups.isEmpty();
      if(!hasSleeps && !hasTags) {
         this.setNotEnoughDataMsgResId(R.string.notice_chartnotenoughtrackeddata);
      }
      else if(!hasTags) {
         this.setNotEnoughDataMsgResId(R.string.notice_charttrackedtagsnotenough);
      }
      else if(!hasSleeps) {
         this.setNotEnoughDataMsgResId(R.string.notice_charttrackedtagsnotenoughsleeps);
      }
      else {
         // This message is set even when both checks pass, in which case canDraw returns true.
         this.setNotEnoughDataMsgResId(R.string.notice_chartnotenoughtrackeddata);
      }

      return hasSleeps && hasTags;
   }

   @Override
   public final void prepareGroups() {
      // HashMap iteration order is arbitrary, so the final order comes entirely from insertSorted.
      this.sortedGroups = new ArrayList(this.tagStats.size());
      Iterator iterator = this.tagStats.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry entry = (Map.Entry)iterator.next();
         this.insertSorted((SleepStats) entry.getValue());
      }
   }

   @Override
   public final void addSession(int sleepTime, int wakeTime, String tags) {
      if(tags == null) {
         this.labeledStats.add(sleepTime, wakeTime);
      }
      else {
         this.tagMatcher.load(tags);
         // The items are iterated as a TreeSet, which holds each element at most once under its
         // ordering, so a session is counted once per distinct tag.
         Iterator iterator = ((TreeSet) this.tagMatcher.items).iterator();

         while(iterator.hasNext()) {
            Aid tag = (Aid)iterator.next();
            SleepStats stats = (SleepStats)this.tagStats.get(tag.toStorageKey());
            // The first sighting of a tag creates its SleepStats, named with the tag's display
            // name and stored under its storage key.
            if(stats == null) {
               stats = new SleepStats(tag.getName());
               this.tagStats.put(tag.toStorageKey(), stats);
            }

            stats.add(sleepTime, wakeTime);
         }
      }

   }
}
