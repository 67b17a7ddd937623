/*
 * Registers types marked with Meta.JavaService as service implementations by writing
 * META-INF/services files into the class output. In each non-final round, getServices maps each
 * contract's binary name to the binary names of its annotated implementations, and process adds
 * that result to the shared collected map. In the final round, readMeta merges in the lines of any
 * existing service file for each contract. writeMeta then writes each file again from the merged
 * entries.
 */
package net.aldadex.assira.annotations;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.file.NoSuchFileException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Filer;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.MirroredTypeException;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.Elements;
import javax.tools.Diagnostic;
import javax.tools.FileObject;
import javax.tools.StandardLocation;

import net.aldadex.assira.collection.map.MultiHashMap;
import net.aldadex.assira.collection.map.MultiMap;
import net.aldadex.assira.io.FileHelper;

/**
 * javac calls process once per round and once more with processingOver true.
 */
@SupportedAnnotationTypes("net.aldadex.assira.annotations.Meta.JavaService")
public class ProcessorDef extends AbstractProcessor {

    /**
     * Maps a contract binary name to its implementation binary names. It is filled across rounds
     * and read only in the final round, so it has to live on the instance.
     */
    private final MultiMap<String, String> collected = new MultiHashMap<>();

    /**
     * Reads nothing that depends on the source level, so it takes any level javac supports.
     */
    @Override
    public SourceVersion getSupportedSourceVersion() {
        return SourceVersion.latestSupported();
    }

    /**
     * Returns false so the annotation stays unclaimed and other processors still see it.
     */
    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        // Annotated elements are collected in every round, and the service files are written once
        // in the final round.
        if (!roundEnv.processingOver()) {
            collected.putItems(getServices(roundEnv));
        } else {
            writeMeta(readMeta(collected));
        }
        return false;
    }

    /**
     * Builds a fresh map for the current round only. An element whose contract cannot be found is
     * skipped after getContract has reported an error.
     */
    private MultiMap<String, String> getServices(RoundEnvironment roundEnv) {

        final MultiMap<String, String> services = new MultiHashMap<>();
        final Elements elements = processingEnv.getElementUtils();

        for (Element element : roundEnv.getElementsAnnotatedWith(Meta.JavaService.class)) {

            Meta.JavaService info = element.getAnnotation(Meta.JavaService.class);

            // Enums count as class kinds and annotation types as interface kinds. Other elements,
            // such as methods or fields, are skipped.
            if (info == null || !(element.getKind().isClass() || element.getKind().isInterface())) {
                continue;
            }

            TypeElement type = (TypeElement) element;
            TypeElement contract = getContract(type, info);

            if (contract == null) {
                continue;
            }

            // Binary names keep the $ of nested types, so a nested type appears as Outer$Inner
            // rather than Outer.Inner, which is the form a service file line needs.
            String cname = elements.getBinaryName(contract).toString();
            String tname = elements.getBinaryName(type).toString();

            services.putItem(cname, tname);
        }

        return services;
    }

    /**
     * Adds the lines of any service file already in the class output to each contract's
     * collection, so entries from earlier compilations survive. Only contracts seen in this
     * compilation are looked up, and the same map is returned.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("DLS_DEAD_LOCAL_STORE")
    private MultiMap<String, String> readMeta(MultiMap<String, String> services) {
        final Filer filer = processingEnv.getFiler();

        for (Map.Entry<String, Collection<String>> e : services.entrySet()) {
            BufferedReader reader = null;
            try {
                String contract = e.getKey();
                Collection<String> target = e.getValue();
                FileObject file = filer.getResource(StandardLocation.CLASS_OUTPUT, "", "META-INF/services/" + contract);
                reader = new BufferedReader(new InputStreamReader(file.openInputStream(), "UTF-8"));
                String line;

                while (null != (line = reader.readLine())) {
                    target.add(line);
                }
            } catch (FileNotFoundException | NoSuchFileException ignored) {
                // ignored
            } catch (IOException cause) {
                processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, "Failed to load existing service definition files: " + cause);
            } finally {
                FileHelper.close(reader);
            }
        }

        return services;
    }

    /**
     * Creates one resource per contract and writes one name per line in UTF-8, in the collection's
     * iteration order. An IOException for one contract is reported, and the remaining contracts
     * are still written.
     */
    private MultiMap<String, String> writeMeta(MultiMap<String, String> services) {
        Filer filer = processingEnv.getFiler();
        FileObject file;

        for (Map.Entry<String, Collection<String>> e : services.entrySet()) {
            PrintWriter writer;
            try {
                String contract = e.getKey();
                Collection<String> classes = e.getValue();

                processingEnv.getMessager().printMessage(Diagnostic.Kind.NOTE, "Writing META-INF/services/" + contract);

                file = filer.createResource(StandardLocation.CLASS_OUTPUT, "", "META-INF/services/" + contract);
                writer = new PrintWriter(new OutputStreamWriter(file.openOutputStream(), "UTF-8"));

                for (String value : classes) {
                    writer.println(value);
                }

                writer.close();
            } catch (IOException x) {
                processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, "Failed to write service definition files: " + x);
            }
        }

        return services;

    }

    /**
     * With no explicit value, the contract is inferred only when the type has exactly one of a
     * non-Object superclass or interfaces. For example, class A implements B, C gives B, while
     * class A extends C implements B is rejected. Null is returned after reporting an error.
     */
    private TypeElement getContract(TypeElement type, Meta.JavaService annotation) {
        TypeMirror mirror = getExportValue(annotation);

        if (mirror.getKind() == TypeKind.VOID) {
            // Interfaces report a NONE superclass and plain classes report Object, so neither
            // counts as having a base class.
            boolean hasBaseClass = type.getSuperclass().getKind() != TypeKind.NONE && !isObject(type.getSuperclass());
            boolean hasInterfaces = !type.getInterfaces().isEmpty();

            if (hasBaseClass ^ hasInterfaces) {
                if (hasBaseClass) {
                    return (TypeElement) ((DeclaredType) type.getSuperclass()).asElement();
                } else {
                    return (TypeElement) ((DeclaredType) type.getInterfaces().get(0)).asElement();
                }
            } else {
                error(type, "Contract type was not specified, but it couldn't be inferred.");
                return null;
            }
        } else {
            // A value that is not a declared type, such as a primitive class, is rejected.
            if (mirror instanceof DeclaredType) {
                return (TypeElement) ((DeclaredType) mirror).asElement();
            } else {
                error(type, "Invalid type specified as the contract");
                return null;
            }
        }
    }

    /**
     * Reading a Class-valued annotation member during processing throws MirroredTypeException
     * carrying the type mirror. That exception is how the type is obtained here, so a normal
     * return is treated as impossible.
     */
    private TypeMirror getExportValue(Meta.JavaService annotation) {
        try {
            annotation.value();
            throw new AssertionError();
        } catch (MirroredTypeException exception) {
            return exception.getTypeMirror();
        }
    }

    @SuppressWarnings("BC_IMPOSSIBLE_CAST")
    private boolean isObject(TypeMirror mirror) {
        if (mirror instanceof DeclaredType) {
            DeclaredType dtype = (DeclaredType) mirror;
            TypeElement element = (TypeElement) dtype.asElement();
            return element.getQualifiedName().toString().equals("java.lang.Object");
        } else {
            return false;
        }
    }

    private void error(Element source, String msg) {
        processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, msg, source);
    }
}
