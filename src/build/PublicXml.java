import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes a skin's res/values/public.xml from its committed R.java, one {@code <public>} a field,
 * so that aapt puts every resource at the id that the R class gives it.
 * Usage: java PublicXml.java R.java public.xml
 */
public class PublicXml {
	private static final Pattern LINE = Pattern.compile("class (\\w+) \\{|int (\\w+)\\s*=\\s*(\\w+);");

	public static void main(String[] args) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		String type = null;
		Matcher m = LINE.matcher(Files.readString(Path.of(args[0])));
		while (m.find()) {
			if (m.group(1) != null) {
				type = m.group(1);
			} else {
				xml.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />%n",
						type, m.group(2), Integer.decode(m.group(3))));
			}
		}
		Path out = Path.of(args[1]);
		Files.createDirectories(out.getParent());
		Files.writeString(out, xml.append("</resources>\n"));
	}
}
