// Build step: rewrites the android.support references of the given AARs to androidx with the served
// jetifier-processor (run by the pom before the AARs are unpacked). Usage: Jetify <dir> <file-name regex>
import com.android.tools.build.jetifier.core.config.Config;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) throws Exception {
        File dir = new File(args[0]);
        File outDir = new File(dir.getParentFile(), "jetified");
        outDir.mkdirs();
        Set<FileMapping> mappings = new HashSet<>();
        for (File in : dir.listFiles()) {
            if (in.getName().matches(args[1])) {
                mappings.add(new FileMapping(in, new File(outDir, in.getName())));
            }
        }
        Config config = ConfigParser.INSTANCE.loadDefaultConfig();
        Processor processor = Processor.Companion.createProcessor3(config, false, false, true, false, true, null);
        processor.transform2(mappings, true, false);
        for (FileMapping m : mappings) {
            Files.move(m.getTo().toPath(), m.getFrom().toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("jetified " + m.getFrom().getName());
        }
    }
}
