/*
 * Reads and writes text in a given charset on files, streams, readers and writers, either as one
 * string or as a list of lines. Most Path and File overloads open a stream and delegate to the
 * stream overload, which wraps it and delegates to the reader or writer method. The read, write
 * and line methods close their source or target before returning; reader and writer leave closing
 * to the caller.
 */
package net.aldadex.assira.text;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.collection.arrays.ArrayAllocator;

@UtilityClass
public class IOStrings {

    // streams
    public Reader reader(Path path, Charset cs) throws IOException {
        return reader(path.toFile(), cs);
    }

    public Reader reader(File file, Charset cs) throws IOException {
        // A missing or unreadable file throws FileNotFoundException here. The returned reader owns
        // the open stream.
        return new InputStreamReader(new FileInputStream(file), cs);
    }

    public Writer writer(Path path, Charset cs) throws IOException {
        return writer(path.toFile(), cs);
    }

    public Writer writer(File file, Charset cs) throws IOException {
        // Creates or truncates the file; closing the writer flushes it and closes the stream.
        return new OutputStreamWriter(new FileOutputStream(file), cs);
    }

    // whole file
    public void write(Writer writer, String content) throws IOException {
        // The finally closes the writer even when write throws, and that close also flushes the
        // written text.
        try {
            writer.write(content);
        } finally {
            writer.close();
        }
    }

    public void write(OutputStream ostream, String content, Charset charset) throws IOException {
        // The outer finally closes ostream even if the writer fails. After a successful write, the
        // Closeable contract makes this repeated close have no effect.
        try {
            write(new OutputStreamWriter(ostream, charset), content);
        } finally {
            ostream.close();
        }
    }

    public void write(Path path, String content, Charset charset) throws IOException {
        write(path.toFile(), content, charset);
    }

    public void write(File file, String content, Charset charset) throws IOException {
        write(new FileOutputStream(file), content, charset);
    }

    public String read(Reader reader) throws IOException {

        try {
            char[] buffer = new char[32];
            int c, r;

            // c counts the chars filled so far, and each read fills the free slots after them. The
            // buffer is then passed to ArrayAllocator.grow with c + 32. The loop ends when read
            // returns -1 at end of stream, and only the first c chars form the string.
            for (c = 0; (r = reader.read(buffer, c, buffer.length - c)) > 0; ) {
                c += r;
                buffer = ArrayAllocator.grow(buffer, c + 32);
            }

            return new String(buffer, 0, c);
        } finally {
            reader.close();
        }

    }

    public String read(InputStream istream, Charset charset) throws IOException {
        try {
            // InputStreamReader substitutes replacement characters for malformed input rather than
            // throwing.
            return read(new InputStreamReader(istream, charset));
        } finally {
            istream.close();
        }
    }

    public String read(Path path, Charset charset) throws IOException {
        return read(path.toFile(), charset);
    }

    public String read(File file, Charset charset) throws IOException {
        return read(new FileInputStream(file), charset);
    }

    //  file lines
    public List<String> readLines(Reader ireader) throws IOException {
        final ArrayList<String> result = new ArrayList<>();
        // Try-with-resources closes the reader, and with it the source, even when readLine throws.
        // readLine strips the line terminators.
        try (final BufferedReader reader = new BufferedReader(ireader)) {
            String line;
            while (null != (line = reader.readLine())) {
                result.add(line);
            }
        }
        result.trimToSize();
        return result;
    }

    public List<String> readLines(InputStream istream, Charset charset) throws IOException {
        return readLines(new BufferedReader(new InputStreamReader(istream, charset)));
    }

    public List<String> readLines(Path path, Charset charset) throws IOException {
        // Unlike the other overloads, this uses Files.readAllLines, which throws
        // MalformedInputException on bytes invalid in the charset.
        return Files.readAllLines(path, charset);
    }

    public List<String> readLines(File file, Charset charset) throws IOException {
        return readLines(new FileInputStream(file), charset);
    }

    public void writeLines(Writer iwriter, Iterator<String> content) throws IOException {
        // Every element is followed by the platform line separator, the last one included. Closing
        // the BufferedWriter flushes it and closes the target.
        try (final BufferedWriter writer = new BufferedWriter(iwriter)) {
            while (content.hasNext()) {
                writer.append(content.next());
                writer.newLine();
            }
        }
    }

    public void writeLines(OutputStream ostream, Charset charset, Iterator<String> content) throws IOException {
        writeLines(new OutputStreamWriter(ostream, charset), content);
    }

    public void writeLines(Path path, Charset charset, Iterator<String> content) throws IOException {
        writeLines(path.toFile(), charset, content);
    }

    public void writeLines(File file, Charset charset, Iterator<String> content) throws IOException {
        writeLines(new FileOutputStream(file), charset, content);
    }

    /**
     * The Iterable overloads take one iterator and hand it to the matching Iterator overload.
     */
    public void writeLines(Writer iwriter, Iterable<String> content) throws IOException {
        writeLines(iwriter, content.iterator());
    }

    public void writeLines(OutputStream ostream, Charset charset, Iterable<String> content) throws IOException {
        writeLines(ostream, charset, content.iterator());
    }

    public void writeLines(Path path, Charset charset, Iterable<String> content) throws IOException {
        writeLines(path.toFile(), charset, content);
    }

    public void writeLines(File file, Charset charset, Iterable<String> content) throws IOException {
        writeLines(file, charset, content.iterator());
    }

}
