package exif;

/**
 * One EXIF tag to write: the tag's name (an {@link ExifData} tag constant) and its value as text.
 * Made by {@link ExifData#buildTag} and applied with {@link ExifData#setTag}.
 */
public class ExifTag {
    final String name;
    final String value;

    ExifTag(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
