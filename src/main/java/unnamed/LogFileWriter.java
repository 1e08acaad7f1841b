package unnamed;

import java.io.File;

/**
 * A folder of log files; each file is named by the generator when a log is opened.
 */
public class LogFileWriter {
    private final File folder;
    private final FileNameGenerator generator;

    public interface FileNameGenerator {
        String generateFileName();
    }

    public static class SetupException extends Exception {
        public SetupException(String message) {
            super(message);
        }
    }

    private LogFileWriter(File folder, FileNameGenerator generator) {
        this.folder = folder;
        this.generator = generator;
    }

    public static LogFileWriter create(File parent, String folderName, FileNameGenerator generator) throws SetupException {
        File folder = new File(parent, folderName);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new SetupException("cannot create " + folder);
        }
        return new LogFileWriter(folder, generator);
    }

    public File newFile() {
        return new File(folder, generator.generateFileName());
    }
}
