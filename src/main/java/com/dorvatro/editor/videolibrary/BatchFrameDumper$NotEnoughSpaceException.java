package com.dorvatro.editor.videolibrary;

/**
 * Thrown when frames could not be written or stayed unreadable even with a short batch.
 */
public class BatchFrameDumper$NotEnoughSpaceException extends BatchFrameDumper$FFmpegException {
		private static final long serialVersionUID = 2L;
		public BatchFrameDumper$NotEnoughSpaceException(BatchFrameDumper batchFrameDumper, FFmpegExecution executionInfo) {
			super(batchFrameDumper,executionInfo);
		}
		
	}
