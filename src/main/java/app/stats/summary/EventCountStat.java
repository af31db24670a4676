/*
 * Counts sleep records into count against a running total, in a mode fixed at construction. Mode 0
 * takes type 1 records into total and counts those holding an aid whose category is the target
 * enum; any mode other than 0 and 1 does the same with hindrances. Mode 1 treats target as a
 * calendar holding the previous record's wake time, adds the days each record reaches to total and
 * counts type 2 records, so its result depends on the order records arrive and on reset running
 * first.
 */
package app.stats.summary;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.TreeSet;

import labels.BedtimeLabelFormatter;
import app.sleep.AidCategory;
import app.sleep.Category;
import app.sleep.Hindrance;
import app.sleep.PresetItem;
import app.sleep.SelectionSet;
import app.sleep.Sound;
import app.sleep.SleepAid;
import app.sleep.SleepRecord;

public final class EventCountStat extends TotalAverageStat {
    public final int mode;
    public Object target;

    public EventCountStat(String key, Enum target, int mode) {
        super(key, 2131886846);
        this.mode = mode;
        this.target = target;
    }
    
    /**
     * This form leaves target null, so mode 1 needs a GregorianCalendar assigned to target before
     * reset or accumulate run.
     */
    public EventCountStat(java.lang.String key, int stringId) {
            super(key, stringId);
            mode = 1;
    }

    public final void accumulate(SleepRecord sleepRecord) {
        switch (mode) {
        case 0:
            if (sleepRecord.type == 1) {
                total += 1L;
                
		SelectionSet selections = sleepRecord.aids;
                AidCategory category = (AidCategory)target;
		
                Iterator selectionIterator = selections.items.iterator();
               
                AidCategory itemCategory;
		// Categories compare by reference, and the break stops at the first match, so a record
		// adds at most one to count.
		while(selectionIterator.hasNext()) {
                    Sound selection = (Sound)selectionIterator.next();
                    SleepAid aid = selection.builtin;
                    if (aid != null) {
                        itemCategory = aid.category;
                    } else
			if( selection.custom == null) {
				// An item with neither a builtin nor a custom aid has a null category, which
				// matches only a null target.
				itemCategory = null;
			} else {
	                    itemCategory = (AidCategory)selection.custom.type;
			}

                    if (itemCategory == category) {
                        count += 1L;
                        break;
                    }
                }
            }
            break;
    	case 1:

		Calendar calendar1 = (GregorianCalendar) target;
		// Counts one more when the sleep day differs from the wake day of the previous
		// record.
		if((calendar1.get(Calendar.YEAR) != sleepRecord.sleepTime.get(Calendar.YEAR) || calendar1.get(Calendar.DAY_OF_YEAR) != sleepRecord.sleepTime.get(Calendar.DAY_OF_YEAR))) {
			total += 1L;
		}
		if(sleepRecord.sleepTime.get(Calendar.YEAR) != sleepRecord.wakeTime.get(Calendar.YEAR) || sleepRecord.sleepTime.get(Calendar.DAY_OF_YEAR) != sleepRecord.wakeTime.get(Calendar.DAY_OF_YEAR)) {
			// A record whose sleep and wake days differ adds minutesAsleep / 1440 + 1, so a value
			// of 1500 adds 2.
			total += (long) ((sleepRecord.minutesAsleep / 1440)+1);
		}
		if(sleepRecord.type == 2) {
			count += 1L;
		}
		// Example after reset: sleeping Jan 3 and waking Jan 4 after 480 minutes adds 1, then 480
		// / 1440 + 1 = 1, total 2; a type 2 nap on Jan 4 then adds only to count.
		calendar1.setTimeInMillis(sleepRecord.wakeTime.getTimeInMillis());
         	
		break;

        default:
            if  (sleepRecord.type ==  1) {
                total += 1L;
               
		BedtimeLabelFormatter sleepInfo = sleepRecord.hindrances;
                Category category = (Category)target;
		// The cast needs hindrances.items to be a TreeSet at runtime.
		Iterator selectionIterator = ((TreeSet)sleepInfo.items).iterator();
		Category itemCategory;
		while(selectionIterator.hasNext()) {
                    PresetItem selection = (PresetItem) selectionIterator.next();
                    Hindrance info = selection.builtin;
                   
		    if(info != null) {
			    itemCategory = info.category;
		    } else if (selection.custom == null) {
			    itemCategory = null;
		    } else {
	                    itemCategory = (Category)selection.custom.type;
		    
		    }
		    
		if (itemCategory == category) {
                        count += 1L;
		    break;
                    }
                }
            }
	
		break;
        }
    }
    public void reset() {
	    switch (mode) {
	    case 1:
		     super.reset();
		((GregorianCalendar) target).set(1, 0, 1);
	    	break;
	    default:
		super.reset();
	    	break;
	    }
    }
}
