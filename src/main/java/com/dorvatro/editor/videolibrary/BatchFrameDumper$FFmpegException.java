package com.dorvatro.editor.videolibrary;

/**
 * Carries the FFmpeg execution that failed so callers can inspect its result and log.
 */
public class BatchFrameDumper$FFmpegException extends Exception{
		private static final long serialVersionUID = 1L;
		public final FFmpegExecution executionInfo;
		public BatchFrameDumper$FFmpegException(BatchFrameDumper batchFrameDumper, FFmpegExecution executionInfo) {
			super();
			this.executionInfo = executionInfo;
		}}
