/*
 * Runs as a separate JVM that holds an OS-level exclusive lock on the file in its first argument,
 * opened read-write. The flushed "locked" line tells the parent the lock is held, and the lock
 * stays until stdin ends.
 */
package com.jalvedex.web;

import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/** PapayaWebTest's other process: locks the file it is given, says so, and holds the lock until its input ends. */
public final class FileLocker {
	public static void main(String[] args) throws Exception {
		try (FileChannel channel = new RandomAccessFile(args[0], "rw").getChannel(); FileLock lock = channel.lock()) {
			System.out.println("locked");
			System.out.flush();
			while (System.in.read() >= 0)
				;
		}
	}
}
