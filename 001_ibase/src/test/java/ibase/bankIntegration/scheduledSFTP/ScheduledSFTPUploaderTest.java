package ibase.bankIntegration.scheduledSFTP;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;
import ibase.bankIntegration.CommonMethods;
import ibase.scheduler.SeededSchedule;
import ibase.utility.UserInfoBean;

/**
 * The scheduled bank upload, run by the program's scheduler on a schedule USER1 registers (ScheduledSFTPUpload of bank H13BANK):
 * the payment files waiting in bank H13BANK's local folder go over SFTP to the bank's server (BANK.SFTP_HOST
 * 127.0.0.1, port 18122 of 400_planner_bank.sql), here an SSH server started by the test, and leave the waiting folder.
 */
public class ScheduledSFTPUploaderTest
{
	private static final File WAITING = new File("/IBASEHOME/bank/H13BANK");
	private static SshServer server;
	private static Path bankRoot;

	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
		// the JDK's own security providers (the class path holds BouncyCastle jars of different signers)
		System.setProperty("org.apache.sshd.security.provider.BC.enabled", "false");
		bankRoot = Files.createTempDirectory("h13bank");
		// Files land in upload/ below the SFTP root, so that folder must exist before the schedule
		// fires.
		Files.createDirectories(bankRoot.resolve("upload"));
		server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		// Host and port must match the SFTP settings seeded for bank H13BANK.
		server.setPort(18122);
		// The host key is kept beside the temporary root, outside what the SFTP client sees.
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(bankRoot.resolveSibling(bankRoot.getFileName() + ".hostkey")));
		// This is the only login the server accepts, so the bank's stored credentials must be
		// these.
		server.setPasswordAuthenticator((user, password, session) -> "h13bank".equals(user) && "h13pass".equals(password));
		server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		server.setFileSystemFactory(new VirtualFileSystemFactory(bankRoot));
		server.start();
	}

	@AfterAll
	static void stop() throws Exception
	{
		// Only the SSH server stops; the web application keeps running for other classes.
		server.stop();
	}

	@Test
	void uploadBankFile() throws Exception
	{
		WAITING.mkdirs();
		Files.write(new File(WAITING, "H13PAY001.txt").toPath(), "H13|PAY001|1500.00".getBytes(StandardCharsets.UTF_8));
		assertTrue(SeededSchedule.fire("H30_SFTP", "H30 bank upload", "ScheduledSFTPUpload", "JB", "BANK_CODE=H13BANK").endsWith(" 1"));
		assertEquals("H13|PAY001|1500.00", new String(Files.readAllBytes(bankRoot.resolve("upload/H13PAY001.txt")), StandardCharsets.UTF_8));
		assertFalse(new File(WAITING, "H13PAY001.txt").exists());
		// An uploaded file is moved into uploaded/ below the waiting folder, not deleted.
		assertTrue(new File(WAITING, "uploaded/H13PAY001.txt").exists());
	}

	@Test
	void unknownBankIsRefused() throws Exception
	{
		UserInfoBean userInfo = new UserInfoBean();
		userInfo.setTransDB("Driver");
		// An unknown bank code answers an ERROR: text instead of throwing.
		assertEquals("ERROR:Bank [H13NONE] not found", new CommonMethods().uploadFileToSFTP("H13NONE", userInfo));
	}
}
