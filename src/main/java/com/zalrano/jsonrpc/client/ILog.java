/*
 * Logging contract with info and severe levels, each optionally taking a throwable, plus checks
 * for whether each level is enabled.
 */
package com.zalrano.jsonrpc.client;

public interface ILog
{
    void info(String msg);
    
    void info(String msg, Throwable t);

    void severe(String msg);
    
    void severe(String msg, Throwable t);
    
    boolean isInfoEnabled();
    
    boolean isSevereEnabled(); 
}
