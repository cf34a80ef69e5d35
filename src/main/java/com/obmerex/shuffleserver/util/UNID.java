/*
 * Builds string identifiers from the current second, the calling thread's id and a per-thread
 * counter, and formats the current date or time as text. Each getNextSN method has its own
 * thread-local counter, so every thread counts separately in each of the three, while the one
 * shared date format is locked while in use.
 */
package com.obmerex.shuffleserver.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UNID {
    /**
     * Holds this thread's last value for getNextSNa; it is empty until that thread's first call.
     */
    private static ThreadLocal seqA = new ThreadLocal();
    private static ThreadLocal seqB = new ThreadLocal();
    private static ThreadLocal seqC = new ThreadLocal();
    private static SimpleDateFormat formattxt = new SimpleDateFormat("yyyyMMddHHmmss");
  
    /**
     * The counter runs 1 to 9999 and then wraps: a thread's first call ends in _1, and the call
     * after 9999 ends in _1 again, giving for thread 12 a result of the form timestamp_12_1.
     */
    public static String getNextSNa(){
        Integer seq  = (Integer)seqA.get();
        if(seq == null){
            seq = new Integer(0);
        }
        seq = seq + 1 ;
        if(seq > 9999){
            seq = new Integer(1);
        }
        seqA.set(seq);
        return formatNow()+"_"+Thread.currentThread().getId()+"_"+seq;
    }

    private static String formatNow(){
        // SimpleDateFormat keeps mutable state, so the shared instance is locked against
        // concurrent callers.
        synchronized(formattxt){
            return formattxt.format(new Date());
        }
    }
  
    public static String getNextSNb(){
        Integer seq  = (Integer)seqB.get();
        if(seq == null){
            seq = new Integer(0);
        }
        seq = seq + 1 ;
        if(seq > 9999){
            seq = new Integer(1);
        }
        seqB.set(seq);
        return formatNow()+"_"+Thread.currentThread().getId()+"_"+seq;
    }
    
    public static String getNextSNc(){
        Integer seq  = (Integer)seqC.get();
        if(seq == null){
            seq = new Integer(0);
        }
        seq = seq + 1 ;
        if(seq > 9999){
            seq = new Integer(1);
        }
        seqC.set(seq);
        return formatNow()+"_"+Thread.currentThread().getId()+"_"+seq;
    }

	public final static String getNowDateTimeString(){
		// A new formatter is built on each call, so no lock is needed.
		SimpleDateFormat formattxt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formattxt.format(new Date());
	}

	public final static String getNowDateString(){
		SimpleDateFormat formattxt = new SimpleDateFormat("yyyy-MM-dd");
		return formattxt.format(new Date());
	}

	public final static String getNowTimeString(){
		SimpleDateFormat formattxt = new SimpleDateFormat("HH:mm:ss");
		return formattxt.format(new Date());
	}
  
  
}
