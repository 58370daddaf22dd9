/*
 * Fans each log call out to every logger in a list, in the order the loggers were added; the
 * constructor seeds the list with one logger and addLogger appends more.
 */
package com.garmin.android.hud.library;

import java.util.ArrayList;

/**
 * This class serves as multiple Engine logger.
 *
 */
class MultiEngineLogger implements IEngineLogger {
	
	private ArrayList<IEngineLogger> loggers;
	
	/**
	 * Constructor
	 */
	public MultiEngineLogger(IEngineLogger pLogger) {
		loggers = new ArrayList<IEngineLogger>();
		loggers.add(pLogger);
	}
	
	/**
	 * Adds logger to List
	 * @param pLogger
	 */
	public void addLogger(IEngineLogger pLogger) {
		// No duplicate check is made, so a logger added twice receives each message twice.
		loggers.add(pLogger);
	}
	
	@Override
	public void logE(String pValue) {
		// Each logger gets the same call in turn; an exception thrown by one ends the loop before
		// later loggers receive the message.
		for (IEngineLogger lLogger : loggers) {
			lLogger.logE(pValue);
		}		
	}

	@Override
	public void logE(String pTag, String pValue) {
		for (IEngineLogger lLogger : loggers) {
			lLogger.logE(pTag, pValue);
		}		
	}

	@Override
	public void logI(String pValue) {
		for (IEngineLogger lLogger : loggers) {
			lLogger.logI(pValue);
		}		
	}

	@Override
	public void logI(String pTag, String pValue) {
		for (IEngineLogger lLogger : loggers) {
			lLogger.logI(pTag, pValue);
		}		
	}
	
	@Override
	public void logW(String pValue) {
		for (IEngineLogger lLogger : loggers) {
			lLogger.logW(pValue);
		}		
	}

	@Override
	public void logW(String pTag, String pValue) {
		for (IEngineLogger lLogger : loggers) {
			lLogger.logW(pTag, pValue);
		}		
	}	
}
