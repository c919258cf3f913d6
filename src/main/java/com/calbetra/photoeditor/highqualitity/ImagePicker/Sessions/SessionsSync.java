/*
 * Synchronizes local editing sessions and cutout files with a server in two round trips. sync
 * describes each session directory, with the text and age of its structure.json, and each cutout
 * by name, and checkRequest sends that summary. The server replies with actions, which update
 * applies to disk through updateSessionInfo and updateFileInfo while gathering any files the
 * server asked for. updateRequest sends those back, and the account id in its reply is stored
 * before the listener hears of success. The callbacks share syncListener, which sync must set
 * first.
 */
package com.calbetra.photoeditor.highqualitity.ImagePicker.Sessions;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.calbetra.photoeditor.highqualitity.General.APIClient;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.ImagePicker.Sessions.SessionFormat.SynchronizeMessage;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

import us.quasatro.utils.L;

public class SessionsSync {

	public interface SessionsSyncListener{
		void onFinished(boolean success);
	}

	/**
	 * Ends in "/" so a session id can be appended directly; cutoutsPath does not, so
	 * updateFileInfo adds the separator itself.
	 */
	private String sessionsPath;

	private String cutoutsPath;

	private SessionsSyncListener syncListener;

	private final SessionsUtils sessionsUtils;

	public SessionsSync() {
		sessionsUtils = new SessionsUtils();
		sessionsPath = QuasatroApplication.get().getSessionPath() + "/";
		cutoutsPath = QuasatroApplication.get().getCutsOutPath();
	}

	private void checkRequest(final byte[] binary) {
		QuasatroApplication.get().getApiClient().checkSessions(binary, new APIClient.SyncSessionsListener() {
			@Override
			public void onResult(boolean result, int accountId) {

			}

			@Override
			public void onBinaryResult(boolean result, byte[] binary) {
				// Only this binary reply is used: its body is the server's list of actions. A
				// failed call or an unparsable body ends the sync with false, and no update is
				// sent.
				try {
					if (result) {
						update(SynchronizeMessage.parseFrom(binary));
					} else {
						syncListener.onFinished(false);
					}
				} catch (InvalidProtocolBufferException e) {
					L.e(e.getMessage());
					syncListener.onFinished(false);
				}
			}
		});
	}

	/**
	 * Content bytes are attached only for WRITE, so CHECK entries carry names alone. A missing
	 * directory, for which scan returns null, gives an empty list.
	 */
	private List<SynchronizeMessage.FileInfo> getFileInfoList(String path, SynchronizeMessage.Action action) {
		File[] files = sessionsUtils.scan(path);
		List<SynchronizeMessage.FileInfo> fileInfoList = new ArrayList<>();
		if (files != null) {
			for (File f : files) {
				SynchronizeMessage.FileInfo.Builder fileInfoBuilder = SynchronizeMessage.FileInfo.newBuilder();
				fileInfoBuilder.setActionField(action);
				fileInfoBuilder.setNameField(f.getName());
				if (action == SynchronizeMessage.Action.WRITE) {
					byte[] content = sessionsUtils.fileToBytes(f.getAbsolutePath());
					// A file that cannot be read is left out, as in updateFileInfo.
					if (content == null) {
						continue;
					}
					fileInfoBuilder.setContentField(ByteString.copyFrom(content));
				}
				fileInfoList.add(fileInfoBuilder.build());
			}
		}
		return fileInfoList;
	}

	/**
	 * Directory ages are in seconds. A missing directory makes getElapsed return -1, and its field
	 * is left unset.
	 */
	private void setSessionsParams(SynchronizeMessage.Builder smBuilder) {
		int sessionSysElapsed =  sessionsUtils.getElapsed(sessionsPath);
		if (sessionSysElapsed != -1) {
			smBuilder.setElapsedSessionsField(sessionSysElapsed);
		}
		int cutoutsSysElapsed = sessionsUtils.getElapsed(cutoutsPath);
		if (cutoutsSysElapsed != -1) {
			smBuilder.setElapsedCutoutsField(cutoutsSysElapsed);
		}
	}

	/**
	 * updateSessionInfo returns only the sessions that need an answer; sessions handled by a local
	 * delete or write add nothing to the reply.
	 */
	private void update(SynchronizeMessage sm) {
		if (sm == null) {
			return;
		}
		SynchronizeMessage.Builder builder = SynchronizeMessage.newBuilder();
		setSessionsParams(builder);
		for (SynchronizeMessage.SessionInfo sessionInfo : sm.getSessionsFieldList()) {
			SynchronizeMessage.SessionInfo ses = updateSessionInfo(sessionInfo);
			if (ses != null) {
				builder.addSessionsField(ses);
			}
		}
		builder.addAllCutoutsField(updateFileInfo(sm.getCutoutsFieldList(), cutoutsPath));
		try {
			byte[] binary = builder.build().toByteArray();
			updateRequest(binary);
		} catch (Exception e) {
			L.e(e.getMessage());
		}
	}

	/**
	 * Returns WRITE entries, with content, for the files the server asked to READ. DELETE and
	 * WRITE only change the disk, and a failed write is logged without stopping the loop.
	 */
	private List<SynchronizeMessage.FileInfo> updateFileInfo(List<SynchronizeMessage.FileInfo> sessions, String path){
		List<SynchronizeMessage.FileInfo> fileInfoList = new ArrayList<>();
		for (SynchronizeMessage.FileInfo file : sessions) {
			String pathToFile = path + "/" + file.getNameField();
			if (!isWithin(path, pathToFile)) {
				continue;
			}
			switch (file.getActionField()) {
				case DELETE:
					sessionsUtils.deleteFile(pathToFile);
					break;
				case WRITE:
					File f = new File(pathToFile);
					try {
						FileUtils.copyInputStreamToFile(file.getContentField().newInput(), f);
					} catch (IOException e) {
						L.e(e.getMessage());
					}
					break;
				case READ:
					byte[] content = sessionsUtils.fileToBytes(pathToFile);
					// A file that is gone or cannot be read here is left out of the answer.
					if (content == null) {
						break;
					}
					SynchronizeMessage.FileInfo.Builder fileInfoBuilder = SynchronizeMessage.FileInfo.newBuilder();
					fileInfoBuilder.setActionField(SynchronizeMessage.Action.WRITE);
					fileInfoBuilder.setNameField(file.getNameField());
					fileInfoBuilder.setContentField(ByteString.copyFrom(content));
					fileInfoList.add(fileInfoBuilder.build());
					break;
			}
		}
		return fileInfoList;
	}

	private void updateRequest(byte[] binary) {
		QuasatroApplication.get().getApiClient().updateSessions(binary, new APIClient.SyncSessionsListener() {
			@Override
			public void onResult(boolean result, int accountId) {
				if (result) {
					QuasatroApplication.get().setAccountId(accountId);
					if (syncListener != null) {
						syncListener.onFinished(true);
					}
				} else {
					if (syncListener != null) {
						syncListener.onFinished(false);
					}
				}
			}

			@Override
			public void onBinaryResult(boolean result, byte[] binary) {

			}
		});
	}

	/**
	 * DELETE removes the whole session directory and WRITE stores the sent files; both return
	 * null, which leaves the session out of the reply. CHECK answers with the files the server
	 * asked to read and READ answers with every file, both as a WRITE session under the same id.
	 */
	private SynchronizeMessage.SessionInfo updateSessionInfo(SynchronizeMessage.SessionInfo sessionInfo) {
		SynchronizeMessage.SessionInfo.Builder sessionBuilder = SynchronizeMessage.SessionInfo.newBuilder();
		String sessionPath = sessionsPath + sessionInfo.getSidField();
		if (!isWithin(sessionsPath, sessionPath)) {
			return null;
		}
		switch (sessionInfo.getActionField()) {
			case DELETE:
				sessionsUtils.deleteFile(sessionPath);
				break;
			case CHECK:
				sessionBuilder.setActionField(SynchronizeMessage.Action.WRITE);
				sessionBuilder.setSidField(sessionInfo.getSidField());
				sessionBuilder.addAllFilesField(updateFileInfo(sessionInfo.getFilesFieldList(), sessionPath));
				return sessionBuilder.build();
			case READ:
				sessionBuilder.setActionField(SynchronizeMessage.Action.WRITE);
				sessionBuilder.setSidField(sessionInfo.getSidField());
				sessionBuilder.addAllFilesField(getFileInfoList(sessionPath, SynchronizeMessage.Action.WRITE));
				return sessionBuilder.build();
			case WRITE:
				updateFileInfo(sessionInfo.getFilesFieldList(), sessionPath);
				break;
		}
		return null;
	}

	/**
	 * Guards each path built from a server-sent name. Canonical paths resolve "..", and the target
	 * must lie strictly below the base. With base /s/, the name "../x" gives /x, which lacks the
	 * prefix /s/; an empty name gives /s, which is no longer than the prefix. Both are rejected,
	 * as is any path that cannot be canonicalized.
	 */
	private static boolean isWithin(String basePath, String targetPath) {
		try {
			String base = new File(basePath).getCanonicalPath();
			String target = new File(targetPath).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix) && target.length() > prefix.length();
		} catch (IOException e) {
			L.e(e.getMessage());
			return false;
		}
	}

	public void sync(SessionsSyncListener syncListener) {
		this.syncListener = syncListener;
		File[] files = sessionsUtils.scan(sessionsPath);
		List<SynchronizeMessage.SessionInfo> sessions = new ArrayList<>();
		SynchronizeMessage.SessionInfo.Builder sessionInfo;
		// Each subdirectory of the sessions directory becomes a CHECK session listing its file
		// names; plain files at that level are skipped.
		if (files != null) {
			for (File f : files) {
				sessionInfo = SynchronizeMessage.SessionInfo.newBuilder();
				if (f.isDirectory()) {
					sessionInfo.setActionField(SynchronizeMessage.Action.CHECK);
					// structure.json gives both the age and the hash field, which holds the file's
					// whole text in the platform default charset. If the file is missing, elapsed
					// is sent as -1 and the hash is left unset.
					String structure = f.getAbsolutePath() + "/structure.json";
					sessionInfo.setElapsedField(sessionsUtils.getElapsed(structure));
					File fHash = new File(structure);
					try {
						sessionInfo.setHashField(FileUtils.readFileToString(fHash, (Charset) null));
					} catch (IOException e) {
						L.e(e.getMessage());
					}
					sessionInfo.setSidField(f.getName());
					sessionInfo.addAllFilesField(getFileInfoList(f.getAbsolutePath(), SynchronizeMessage.Action.CHECK));
					sessions.add(sessionInfo.build());
				}
			}
		}

		SynchronizeMessage.Builder smBuilder = SynchronizeMessage.newBuilder();

		setSessionsParams(smBuilder);

		if (sessions.size() != 0) {
			smBuilder.addAllSessionsField(sessions);
		}

		List<SynchronizeMessage.FileInfo> cutoutList = getFileInfoList(cutoutsPath, SynchronizeMessage.Action.CHECK);
		if (cutoutList.size() != 0) {
			smBuilder.addAllCutoutsField(cutoutList);
		}
		checkRequest(smBuilder.build().toByteArray());
	}

}
