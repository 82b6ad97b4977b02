/*
 * Keeps a rolling mean of the last few non-negative samples, five by default, in a circular array
 * guarded by a lock. Each AddValue overwrites the oldest slot and recomputes the mean at once, so
 * getResult is only a field read.
 */
package aat.pl.nms.Common;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Average
{

	int index = 0;
    double[] items;
    double lastValue = 0;
    double result;
    int count;
    Lock lock = new ReentrantLock();

    public Average(int itemCount)
    {
        count = itemCount;
        items = new double[count];
    }

    public Average()
    {
        this(5);
    }

    public void AddValue(double value)
    {
        // The negated test also drops NaN, since any comparison with NaN is false.
        if (!(value >= 0))
            return;
        lock.lock();
        try
        {
            // The running index picks the slot; with 5 slots the sixth value overwrites slot 0.
            items[(index++) % count] = value;

            lastValue = value;

            double sum = 0;
            int validCount = 0;

            for (int i = 0; i < count; i++)
            {
                // Slots holding 0 count as empty, so before the window fills the mean covers only
                // real samples: with 5 slots and values 10 and 20 the result is 30/2 = 15, not
                // 30/5. A sample of exactly 0 is stored but never averaged.
                if (items[i] > 0)
                {
                    sum += items[i];
                    validCount++;
                }
            }

            if (validCount <= 0)
            {
                result = 0;
            }
            else
            {
                result = sum / (double)validCount;
            }
        }
        finally
        {
            lock.unlock();
        }
    }

    public void Reset()
    {
        lock.lock();
        // Clears the samples and the mean only; index and lastValue keep their values.
        for (int i = 0; i < items.length; i++) {
            items[i] = 0;
        }
        result = 0;
        lock.unlock();
    }

    public double getLastValue()
    {
        return lastValue;
    }

    public double getResult()
    {
        return result;
    }

}
