/*
 * Holds an ordered chain of ResolveModel strategies and resolves a named member of an object, or
 * of a type, by asking the models in turn. The first model whose matches or matchesType accepts
 * the pair does the work. If none accepts it, status.error is set and null is returned, or set
 * simply returns. The builder copies whole configurations and single models into one array, in
 * call order.
 */
package net.aldadex.assira.reflection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResolveConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Order matters here. BEAN accepts any non-null object, so a model placed after it would never
     * see non-null input. With BEAN last, the narrower models win: a String with name "2" goes to
     * CHARS, and with name "length" it goes to BEAN.
     */
    public static final ResolveConfiguration DEFAULT = new ResolveConfiguration(new ResolveModel[]{
        ResolveModel.CONTEXT,
        ResolveModel.ARRAY,
        ResolveModel.LIST,
        ResolveModel.MAP,
        ResolveModel.MATCHER,
        ResolveModel.CHARS,
        ResolveModel.BEAN
    });

    private final ResolveModel[] models;

    private ResolveConfiguration(ResolveModel[] models) {
        this.models = models;
    }

    public static ResolveModelsBuilder builder() {
        return new ResolveModelsBuilder();
    }

    /**
     * Only the first matching model is used. If that model cannot find the name, it reports
     * through status itself and does not pass the lookup on to later models.
     */
    public Object get(ResolveModel.ResolveStatus status, Object self, String name) {
        for (var m : models) {
            if (m.matches(self, name)) {
                return m.get(status, self, name);
            }
        }
        status.error = true;
        return null;
    }

    public void set(ResolveModel.ResolveStatus status, Object self, String name, Object value) {
        for (var m : models) {
            if (m.matches(self, name)) {
                m.set(status, self, name, value);
                return;
            }
        }
        status.error = true;
    }

    public Object replace(ResolveModel.ResolveStatus status, Object self, String name, Object value) {
        for (var m : models) {
            if (m.matches(self, name)) {
                return m.replace(status, self, name, value);
            }
        }
        status.error = true;
        return null;
    }

    public IClass<?> type(ResolveModel.ResolveStatus status, IClass<?> type, String name) {
        for (var m : models) {
            if (m.matchesType(type, name)) {
                return m.type(status, type, name);
            }
        }
        status.error = true;
        return null;
    }

    public static class ResolveModelsBuilder {

        private final List<ResolveModel> models = new ArrayList<>();

        public ResolveModelsBuilder add(ResolveConfiguration config) {
            this.models.addAll(Arrays.asList(config.models));
            return this;
        }

        public ResolveModelsBuilder add(ResolveModel model) {
            this.models.add(model);
            return this;
        }

        public ResolveConfiguration build() {
            return new ResolveConfiguration(this.models.toArray(new ResolveModel[0]));
        }
    }
}
