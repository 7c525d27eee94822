package net.sf.pritelor.server;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

/**
 * The server started as its README says, in a process of its own, from a
 * folder that holds its settings (conf/server): the repository root, or a
 * copy of the settings made by <code>copyOfSettings</code> and edited by a test.
 */
public class ServerProcess {
    private final Process process;

    public ServerProcess(File folder, int port) throws Exception {
        // The "*" entry takes every jar in target/lib; the classes must already be built into
        // target.
        String classPath = new File("target/classes").getAbsolutePath() + File.pathSeparator
                + new File("target/lib").getAbsolutePath() + File.separator + "*";
        ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classPath,
                ServerMain.class.getName());
        // The working directory is the settings folder, so the server's relative conf/server path
        // resolves inside it.
        builder.directory(folder);
        builder.redirectErrorStream(true);
        // Output goes to server.out in that folder, so no unread pipe can fill up and block the
        // server.
        builder.redirectOutput(new File(folder, "server.out"));
        process = builder.start();
        // This waits up to 150 × 200 ms, that is 30 s, for the port to accept a connection.
        for (int i = 0; i < 150; i++) {
            try {
                new Socket("localhost", port).close();
                return;
            } catch (IOException e) {
                Thread.sleep(200);
            }
        }
        // The process is stopped before the exception, so a server that never listens is not left
        // running.
        stop();
        throw new IllegalStateException("server does not listen on " + port);
    }

    /** Stops the server as Ctrl-C does; kills it if its shutdown hangs. Returns whether it ended by itself. */
    public boolean stop() throws InterruptedException {
        // destroy asks the process to end and lets its shutdown hooks run. After 10 s it is killed
        // instead, and the method returns false.
        process.destroy();
        if (!process.waitFor(10, TimeUnit.SECONDS)) {
            process.destroyForcibly().waitFor();
            return false;
        }
        return true;
    }

    /** A new folder with a copy of conf/server, whose config.xml has each <code>from</code> replaced by its <code>to</code>. */
    public static File copyOfSettings(String... fromTo) throws IOException {
        File folder = Files.createTempDirectory("pritelor").toFile();
        File conf = new File(folder, "conf/server");
        conf.mkdirs();
        // Only the top-level entries of conf/server are copied.
        for (File file : new File("conf/server").listFiles()) {
            Files.copy(file.toPath(), new File(conf, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        File config = new File(conf, "config.xml");
        String text = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
        // Arguments come in from/to pairs, so an odd count fails on the last one. Each replacement
        // is literal and applies to every occurrence.
        for (int i = 0; i < fromTo.length; i += 2) {
            text = text.replace(fromTo[i], fromTo[i + 1]);
        }
        Files.write(config.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return folder;
    }
}
