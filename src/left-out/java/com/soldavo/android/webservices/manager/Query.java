/*
 * Builds a query string of the form name(key:value,...) {selection} from a name, an optional
 * GlideExperiments whose experiments map supplies the arguments, and a selection. Argument values
 * of type Query$ObjectQueryParameter render through getStringValue, and anything else is appended
 * in its string form.
 */
package com.soldavo.android.webservices.manager;

import com.bumptech.glide.GlideExperiments;

import java.util.Map;
import java.util.Set;

import okio.Utf8;

public final class Query {
    public final String name;
    public final GlideExperiments queryParameters;
    public final String selection;

    public Query(String name, GlideExperiments queryParameters, String selection) {
        Utf8.checkNotNullParameter("selection", selection);
        this.name = name;
        this.queryParameters = queryParameters;
        this.selection = selection;
    }

    /**
     * Example: name title, arguments {id:5} and selection name give title(id:5) {name}. With null
     * or empty arguments the parentheses are left out, giving title {name}; a null name is
     * appended as null.
     */
    public final String buildQuery() {
        boolean hasParameters = true;
        StringBuilder sb = new StringBuilder();
        sb.append(this.name);
        GlideExperiments glideExperiments = this.queryParameters;
        // The null test here also guards the dereference below, which runs only while
        // hasParameters is still true.
        if (glideExperiments == null || glideExperiments.experiments.isEmpty()) {
            hasParameters = false;
        }
        if (hasParameters) {
            sb.append("(");
            StringBuilder parameters = new StringBuilder();
            boolean appended = false;
            Map experiments = glideExperiments.experiments;
            // Argument order follows the key iteration order of the experiments map, and each key
            // must be a String, or the cast fails.
            for (String key : (Set<String>) experiments.keySet()) {
                if (appended) {
                    parameters.append(",");
                }
                parameters.append(key);
                parameters.append(":");
                Object value = experiments.get(key);
                if (value instanceof Query$ObjectQueryParameter) {
                    parameters.append(((Query$ObjectQueryParameter) value).getStringValue());
                } else {
                    parameters.append(value);
                }
                appended = true;
            }
            String parameterString = parameters.toString();
            Utf8.checkNotNullExpressionValue("StringBuilder().apply {\n\u2026e\n\t\t\t\t }\n\t\t\t }.toString()", parameterString);
            sb.append(parameterString);
            sb.append(")");
        }
        sb.append(" {").append(this.selection).append("}");
        String result = sb.toString();
        Utf8.checkNotNullExpressionValue("StringBuilder().apply {\n\u2026ppend(\"}\")\n\t\t}.toString()", result);
        return result;
    }
}
