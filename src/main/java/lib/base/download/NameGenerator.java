/*
 * One method that maps a url to the path its file is saved at.
 */
package lib.base.download;

/**
 * Turns a download url into the local file path it is saved under.
 */
public interface NameGenerator {
    String generateName(String url);
}
