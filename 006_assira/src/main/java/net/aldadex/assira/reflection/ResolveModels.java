/*
 * Holds an ordered list of ResolveModel instances and resolves a single path step by handing it to
 * the first one that accepts the target and name. get, set and replace choose by value through
 * matches, while type chooses by type through matchesType. When none accepts, the status error
 * flag is set and null is returned. The array is fixed at construction; the builder collects
 * models in the order they are added.
 */
package net.aldadex.assira.reflection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResolveModels implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Order is priority: CONTEXT comes first so context keys win, and BEAN is last because it
     * accepts any non-null value. A null target matches none of these, so resolving on null is an
     * error.
     */
    public static final ResolveModels DEFAULT = new ResolveModels(
            new ResolveModel[]{
                ResolveModel.CONTEXT,
                ResolveModel.ARRAY,
                ResolveModel.LIST,
                ResolveModel.MAP,
                ResolveModel.MATCHER,
                ResolveModel.CHARS,
                ResolveModel.BEAN,});

    private final ResolveModel[] models;

    private ResolveModels(ResolveModel[] models) {
        this.models = models;
    }

    public static ResolveModelsBuilder builder() {
        return new ResolveModelsBuilder();
    }

    /**
     * The first model that matches handles the call; later models are not consulted even if the
     * chosen one then reports an error.
     */
    public Object get(ResolveModel.ResolveStatus status, Object that, String name) {
        for (final ResolveModel m : models) {
            if (m.matches(that, name)) {
                return m.get(status, that, name);
            }
        }

        status.error = true;

        return null;
    }

    public void set(ResolveModel.ResolveStatus status, Object that, String name, Object value) {
        for (final ResolveModel m : models) {
            if (m.matches(that, name)) {
                m.set(status, that, name, value);
                return;
            }
        }

        status.error = true;
    }

    public Object replace(ResolveModel.ResolveStatus status, Object that, String name, Object value) {
        for (final ResolveModel m : models) {
            if (m.matches(that, name)) {
                return m.replace(status, that, name, value);
            }
        }

        status.error = true;

        return null;
    }

    public IClass<?> type(ResolveModel.ResolveStatus status, IClass<?> that, String name) {
        for (final ResolveModel m : models) {
            // Choosing by type means CONTEXT is picked for any ResolveContext type whatever name
            // is asked, since its matchesType ignores the name.
            if (m.matchesType(that, name)) {
                return m.type(status, that, name);
            }
        }

        status.error = true;

        return null;
    }

    public static class ResolveModelsBuilder {

        private final List<ResolveModel> models;

        public ResolveModelsBuilder() {
            this.models = new ArrayList<>();
        }

        /**
         * Copies the other set's models in their order, so a model added before this call takes
         * precedence over them.
         */
        public ResolveModelsBuilder add(ResolveModels models) {
            this.models.addAll(Arrays.asList(models.models));
            return this;
        }

        public ResolveModelsBuilder add(ResolveModel model) {
            this.models.add(model);
            return this;
        }

        public ResolveModels build() {
            return new ResolveModels(models.toArray(new ResolveModel[0]));
        }

    }
}
