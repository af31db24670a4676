/*
 * Forwards every lifecycle call to each child statistic in array order, and accumulate ignores
 * records of any type other than 1. children is not created here. Before addStatistic or any
 * lifecycle call, it must be assigned an array large enough for the mapped slots, and every slot
 * must be filled.
 */
package app.stats.summary;

import android.os.Bundle;

import app.sleep.ResultRow;
import app.sleep.SleepRecord;
import util.StringBuilders;

/**
 * Plain group of statistics fed only records with type 1.
 */
public final class StatisticsGroup extends ListStatistic
{
    public Statistic children[];
    public StatisticsGroup(String s)
    {
        super(s);
    }

    @Override
    public final void accumulate(SleepRecord sleeprecord)
    {
        if(sleeprecord.type == 1)
        {
            int i = 0;
            int j = children.length;
            while(i < j) 
            {
                children[i].accumulate(sleeprecord);
                i++;
            }
        }
    }

    @Override
    public final void finish()
    {
        int i = 0;
        int j = children.length;
        while(i < j) 
        {
            children[i].finish();
            i++;
        }
    }

    @Override
    public final void reset()
    {
        int i = 0;
        int j = children.length;
        while(i < j) 
        {
            children[i].reset();
            i++;
        }
    }

    @Override
    public final void restore(Bundle bundle)
    {
        int i = 0;
        int j = children.length;
        while(i < j) 
        {
            children[i].restore(bundle);
            i++;
        }
    }

    @Override
    public final void save(Bundle bundle)
    {
        int i = 0;
        int j = children.length;
        while(i < j) 
        {
            children[i].save(bundle);
            i++;
        }
    }

    public final void addStatistic(int i, String s, Statistic statistic)
    {
        // Slot numbers map through StringBuilders.ordinal; each call also appends a labelled
        // ResultRow to items.
        children[StringBuilders.ordinal(i)] = statistic;
        items.add(new ResultRow(s, statistic));
    }
    
}
