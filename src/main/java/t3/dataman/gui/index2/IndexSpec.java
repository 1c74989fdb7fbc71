package t3.dataman.gui.index2;

import com.mongodb.client.model.Collation;
import com.mongodb.client.model.IndexOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

import t3.dataman.gui.index.support.IndexType;
import t3.utils.CollationUtils;
import t3.utils.ConversionException;
import t3.utils.document.FieldType;
import t3.utils.document.Document2;
import t3.utils.document.DocumentNode;
import t3.utils.document.ObjectNode;
import t3.utils.convert.DocumentValues;

import static t3.utils.document.FieldType.BOOLEAN;
import static t3.utils.document.FieldType.NUMBER;
import static t3.utils.document.FieldType.NUMBER_INT;
import static t3.utils.document.FieldType.NUMBER_LONG;
import static t3.utils.document.FieldType.STRING;

/**
 * Represents an index specification, which includes both the terms of the index (i.e.,
 * the keys) and a set of options.
 */
public final class IndexSpec {

    private static final String NAME_KEY = "name";
    private static final String COLLATION_KEY = "collation";
    private static final String PARTIAL_FILTER_KEY = "partialFilterExpression";

    /**
     * Both documents start empty. Every option getter below looks its field up by name and treats
     * a missing or wrongly typed value as unset.
     */
    private Document2 keys = new Document2();
    private Document2 options = new Document2();

    /**
     * Returns a copy of this object that does not share any of this object's state.
     *
     * @return a copy of this object that does not share any of this object's state
     */
    public IndexSpec copy() {
        IndexSpec copy = new IndexSpec();

        Document2 copyKeys = copy.keys;
        // Each node is deep-copied, so changing keys or options on the copy leaves this instance
        // untouched.
        for (DocumentNode key : keys.getChildren()) {
            copyKeys.add(key.deepCopy());
        }

        Document2 copyOptions = copy.options;
        for (DocumentNode option : options.getChildren()) {
            copyOptions.add(option.deepCopy());
        }

        return copy;
    }

    /**
     * Reads the index keys from the "key" entry of {@code doc}, expanding the weights of a
     * text index into key entries, and uses the rest of {@code doc} as the options for this
     * instance.
     *
     * @param doc the document containing the index spec
     */
    public void parseKeys(Document2 doc) {

        Objects.requireNonNull(doc);

        DocumentNode key = doc.getField("key");
        if (key instanceof ObjectNode) {
            ArrayList<DocumentNode> childKeys = (ArrayList<DocumentNode>) ((ObjectNode) key).getChildren();
            boolean ftsPresent = false;
            for (int i = 0; i < childKeys.size(); i++) {
                DocumentNode nextKey = childKeys.get(i);
                // The "_fts"/"_ftsx" pair is how a text index stores its keys. Expansion only
                // starts when an "_ftsx" key follows a "_fts" key whose value is "text".
                if (nextKey.getName().equals("_fts") && nextKey.getValue().equals("text")) {
                    ftsPresent = true;
                } else if (ftsPresent && nextKey.getName().equals("_ftsx")) {
                    // replace the "_fts"/"_ftsx" pair with one text key per weighted field
                    DocumentNode weights = doc.getField("weights");
                    if (weights instanceof ObjectNode) {
                        int j = 0;
                        for (DocumentNode dn : weights.getChildren()) {
                            DocumentNode weightKey = new DocumentNode(key, dn.getName(), FieldType.STRING, IndexType.TEXT.getValue());
                            // Weight keys are inserted after "_ftsx" in weight order. For keys
                            // [_fts, _ftsx] and weights {title: 10, body: 5}, the list becomes
                            // [_fts, _ftsx, title, body], and the two removals below leave [title,
                            // body].
                            childKeys.add(i + j + 1, weightKey);
                            j++;
                        }
                    }
                    // "_ftsx" at i must be removed before "_fts" at i - 1. Removing i - 1 first
                    // would shift "_ftsx" down to i - 1 and delete the wrong entry.
                    childKeys.remove(i);
                    childKeys.remove(i - 1);
                    break;
                }
            }
            // The key document is built from the children of "key" once they are final.
            Document2 keyDoc = new Document2();
            key.getChildren().forEach(keyDoc::add);
            setKeys(keyDoc);
        }
        // Detaching "key" leaves only the options in doc, because doc itself becomes the options
        // document below.
        if (key != null) {
            doc.removeNode(key);
        }

        // doc is adopted as the options, not copied. Later changes through this spec's option
        // setters also change the caller's document.
        setOptions(doc);
    }

    /**
     * Returns a {@code Document2} representation of the index spec's fields.
     *
     * @return a {@code Document2} representation of the index spec's fields
     */
    public Document2 getKeys() {
        // This returns the live key document, so changes made through it change this spec.
        return keys;
    }

    /**
     * Sets the document containing fields the make up the index.
     *
     * @param doc the non-null document containing the fields that make up the index
     */
    public void setKeys(Document2 doc) {
        // The document is stored by reference and is not copied.
        keys = doc;
    }

    /**
     * Returns the options document for this instance.
     *
     * @return the options document for this instance
     */
    public Document2 getOptions() {
        // This returns the live options document, so changes made through it change this spec.
        return options;
    }

    /**
     * Sets the options document for this instance from {@code doc}.
     *
     * @param doc the document containing the options for this instance
     */
    public void setOptions(Document2 doc) {
        // The document is stored by reference and replaces all existing options, including name,
        // weights and collation.
        options = doc;
    }

    /**
     * Adds the specified {@code DocumentNode} to the index weights, making the weights entry when
     * there is none.
     *
     * @param dn the weight {@code DocumentNode}
     */
    public void addWeight(DocumentNode dn) {
        DocumentNode weights = options.getField("weights");
        if (weights instanceof ObjectNode) {
            ((ObjectNode) weights).add(dn);
        } else {
            setWeights(List.of(dn));
        }
    }

    /**
     * Removes the weight with the specified name.
     *
     * @param name the name of the weight to remove
     */
    public void removeWeight(String name) {
        DocumentNode weights = options.getField("weights");
        if (weights instanceof ObjectNode) {
            ((ObjectNode) weights).removeField(name);
            removeEmptyWeights((ObjectNode) weights);
        }
    }

    private void removeEmptyWeights(ObjectNode weights) {
        if (weights.getChildren().isEmpty()) {
            // An emptied weights object is dropped, so no empty "weights" entry is left in the
            // options.
            options.removeNode(weights);
        }
    }

    /**
     * Returns a {@code Collection} of weight {@code DocumentNode}s.
     *
     * @return a {@code Collection} of weight {@code DocumentNode}s
     */
    public Collection getWeights() {
        DocumentNode weights = options.getField("weights");
        if (weights instanceof ObjectNode) {
            // When weights exist, this returns the live child list of the weights node.
            return weights.getChildren();
        }
        // A new empty list is returned when weights are unset, so changes to it never reach the
        // spec.
        return new ArrayList<>();
    }

    /**
     * Sets the index weights from the specified collection of {@code DocumentNode}s.
     *
     * @param weights a collection of {@code DocumentNode}s
     */
    public void setWeights(Collection weights) {
        // A null collection leaves any existing weights unchanged. An empty collection replaces
        // them with an empty weights object.
        if (weights == null) {
            return;
        }

        // The old entry is removed first so that the options never hold two "weights" fields.
        options.removeField("weights");
        ObjectNode newWeights = new ObjectNode(options, "weights");
        for (DocumentNode dn : (Collection<DocumentNode>) weights) {
            newWeights.add(dn);
        }
        options.add(newWeights);
    }

    /**
     * Returns the index name for this instance.
     *
     * @return the index name for this instance
     */
    public String getName() {
        // A name stored as a non-string reads as unset.
        if (options.getFieldValue(NAME_KEY) instanceof String) {
            return (String) options.getFieldValue(NAME_KEY);
        }
        return null;
    }

    /**
     * Sets the index name for this instance.
     *
     * @param name the index name for this instance
     */
    public void setName(String name) {
        // A null, empty or whitespace-only name removes the name option instead of storing it.
        if (name == null || name.trim().isEmpty()) {
            options.removeField(NAME_KEY);
            return;
        }

        DocumentNode dn = options.getField(NAME_KEY);
        if (dn == null) {
            dn = new DocumentNode(NAME_KEY, STRING);
            options.add(dn);
        }
        // The type is reset in case the existing node held a non-string value.
        dn.setType(STRING);
        dn.setValue(name);
    }

    /**
     * Returns whether this index is unique.
     *
     * @return whether this index is unique
     */
    public boolean isUnique() {
        // An absent value, or one not stored as a Boolean, reads as false.
        if (options.getFieldValue("unique") instanceof Boolean) {
            return (boolean) options.getFieldValue("unique");
        }
        return false;
    }

    /**
     * Sets whether this instance is unique.
     *
     * @param value indicates whether to mark this index as unique
     */
    public void setUnique(Boolean value) {
        DocumentNode unique = options.getField("unique");
        // Both null and false remove the option, so "unique" is only ever stored as true.
        if (value == null || !value) {
            options.removeNode(unique);
        } else {
            if (unique == null) {
                options.add(new DocumentNode("unique", BOOLEAN, true));
            } else {
                unique.setType(BOOLEAN);
                unique.setValue(true);
            }
        }
    }

    /**
     * Returns whether this index is to be built as a sparse index.
     *
     * @return whether this index is to be built as a sparse index
     */
    public boolean isSparse() {
        if (options.getFieldValue("sparse") instanceof Boolean) {
            return (boolean) options.getFieldValue("sparse");
        }
        return false;
    }

    /**
     * Specifies whether this index is to be built as a sparse index.
     *
     * @param sparse whether this index is to be built as a sparse index
     */
    public void setSparse(Boolean sparse) {
        DocumentNode sparseOption = options.getField("sparse");
        // Both null and false remove the option, so "sparse" is only ever stored as true.
        if (sparse == null || !sparse) {
            options.removeNode(sparseOption);
        } else {
            if (sparseOption == null) {
                options.add(new DocumentNode("sparse", BOOLEAN, true));
            } else {
                sparseOption.setType(BOOLEAN);
                sparseOption.setValue(true);
            }
        }
    }

    /**
     * Returns the number of seconds after which the index should expire.
     *
     * @return the number of seconds after which the index should expire, or null if not set
     */
    public Long getExpireAfterSeconds() {
        // Any numeric type is accepted and widened. An Integer 3600 reads as 3600L.
        if (options.getFieldValue("expireAfterSeconds") instanceof Number) {
            return ((Number) options.getFieldValue("expireAfterSeconds")).longValue();
        }
        return null;
    }

    /**
     * Sets the number of seconds after which the index should expire.
     * 
     * @param seconds the number of seconds after which the index should expire
     */

    public void setExpireAfterSeconds(Long seconds) {
        DocumentNode node =  options.getField("expireAfterSeconds");
        // Only null removes the option. Zero is stored as a real value.
        if (seconds == null) {
            options.removeNode(node);
        } else {
            if (node == null) {
                options.add(new DocumentNode("expireAfterSeconds", NUMBER_LONG, seconds));
            } else {
                node.setType(NUMBER_LONG);
                node.setValue(seconds);
            }
        }
    }

    /**
     * Returns whether this index is to be built in the background.
     *
     * @return whether this index is to be built in the background
     */
    public boolean isBackground() {
        if (options.getFieldValue("background") instanceof Boolean) {
            return (boolean) options.getFieldValue("background");
        }
        return false;
    }

    /**
     * Sets whether this index should be built in the background.
     *
     * @param background indicates whether this index should be built in the background
     */
    public void setBackground(Boolean background) {
        DocumentNode bg = options.getField("background");
        // Both null and false remove the option, so "background" is only ever stored as true.
        if (background == null || !background) {
            options.removeNode(bg);
        } else {
            if (bg == null) {
                options.add(new DocumentNode("background", BOOLEAN, true));
            } else {
                bg.setType(BOOLEAN);
                bg.setValue(true);
            }
        }
    }

    /**
     * Returns the default language for the text index.
     *
     * @return the default language for the text index, or null if not set
     */
    public String getDefaultLanguage() {
        if (options.getFieldValue("default_language") instanceof String) {
            return (String) options.getFieldValue("default_language");
        }
        return null;
    }

    /**
     * Sets the default language for the text index.
     *
     * @param language the default language for the text index
     */
    public void setDefaultLanguage(String language) {
        DocumentNode lang = options.getField("default_language");
        // Null, empty and whitespace-only languages all remove the option.
        if (StringUtils.isBlank(language)) {
            options.removeNode(lang);
        } else {
            if (lang == null) {
                options.add(new DocumentNode(options, "default_language", STRING, language));
            } else {
                lang.setType(STRING);
                lang.setValue(language);
            }
        }
    }

    /**
     * Returns the name of the field in the documents that contains the language override for
     * a document.
     *
     * @return the name of the field in the documents that contains the language override for
     * a document, or null if not set
     */
    public String getLanguageOverride() {
        if (options.getFieldValue("language_override") instanceof String) {
            return (String) options.getFieldValue("language_override");
        }
        return null;
    }

    /**
     * Sets the name of the field in the documents that contains the language override.
     *
     * @param override the name of the field in the documents that contains the language override
     */
    public void setLanguageOverride(String override) {
        DocumentNode lo = options.getField("language_override");
        // Null and blank overrides remove the option.
        if (override == null || override.trim().isEmpty()) {
            options.removeNode(lo);
        } else {
            if (lo == null) {
                options.add(new DocumentNode("language_override", STRING, override));
            } else {
                lo.setType(STRING);
                lo.setValue(override);
            }
        }
    }

    /**
     * Returns the version number of the text index.
     *
     * @return the version number of the text index, or null if not set
     */
    public Integer getTextIndexVersion() {
        if (options.getFieldValue("textIndexVersion") instanceof Number) {
            // Any numeric type is accepted and narrowed with intValue().
            return ((Number) options.getFieldValue("textIndexVersion")).intValue();
        }
        return null;
    }

    /**
     * Sets the version number of the text index; zero removes it.
     *
     * @param version the version number of the text index
     */
    public void setTextIndexVersion(int version) {
        DocumentNode tiv = options.getField("textIndexVersion");
        // Zero stands for unset here, because an int parameter cannot be null.
        if (version == 0) {
            options.removeNode(tiv);
        } else {
            if (tiv == null) {
                options.add(new DocumentNode("textIndexVersion", NUMBER_INT, version));
            } else {
                tiv.setType(NUMBER_INT);
                tiv.setValue(version);
            }
        }
    }

    /**
     * Returns the minimum boundary for latitude and longitude for the {@code 2d} index.
     *
     * @return the minimum boundary for latitude and longitude for the {@code 2d} index, or null if not set
     */
    public Double getMin() {
        // Any numeric type is accepted and widened to double. An Integer -180 reads as -180.0.
        if (options.getFieldValue("min") instanceof Number) {
            return ((Number) options.getFieldValue("min")).doubleValue();
        }
        return null;
    }

    /**
     * Sets the minimum boundary for latitude and longitude for the {@code 2d} index.
     *
     * @param min minimum boundary for latitude and longitude for the {@code 2d} index
     */
    public void setMin(Double min) {
        DocumentNode minNode = options.getField("min");
        if (min == null) {
            options.removeNode(minNode);
        } else {
            if (minNode == null) {
                options.add(new DocumentNode("min", NUMBER, min));
            } else {
                minNode.setType(NUMBER);
                minNode.setValue(min);
            }
        }
    }

    /**
     * Returns the maximum boundary for latitude and longitude for the {@code 2d} index.
     *
     * @return the maximum boundary for latitude and longitude for the {@code 2d} index
     */
    public Double getMax() {
        // Any numeric type is accepted and widened to double.
        if (options.getFieldValue("max") instanceof Number) {
            return ((Number) options.getFieldValue("max")).doubleValue();
        }
        return null;
    }

    /**
     * Sets the maximum boundary for latitude and longitude for the {@code 2d} index.
     *
     * @param max the maximum boundary for latitude and longitude for the {@code 2d} index
     */
    public void setMax(Double max) {
        DocumentNode maxNode = options.getField("max");
        if (max == null) {
            options.removeNode(maxNode);
        } else {
            if (maxNode == null) {
                options.add(new DocumentNode("max", NUMBER, max));
            } else {
                maxNode.setType(NUMBER);
                maxNode.setValue(max);
            }
        }
    }

    /**
     * Returns the number of precision of the stored geohash value of the location data for
     * the {@code 2d} index.
     *
     * @return the number of precision of the stored geohash value of the location data for
     * the {@code 2d} index
     */
    public Integer getBits() {
        // Only an Integer value is read. A Long or Double "bits" value reads as null.
        if (options.getFieldValue("bits") instanceof Integer) {
            return (Integer) options.getFieldValue("bits");
        }
        return null;
    }

    /**
     * Sets the number of precision of the stored geohash value of the location data for
     * the {@code 2d} index.
     *
     * @param bits the number of precision of the stored geohash value of the location data for
     * the {@code 2d} index
     */
    public void setBits(Integer bits) {
        DocumentNode bitsNode = options.getField("bits");
        if (bits == null) {
            options.removeNode(bitsNode);
        } else {
            if (bitsNode == null) {
                options.add(new DocumentNode("bits", NUMBER_INT, bits));
            } else {
                bitsNode.setType(NUMBER_INT);
                bitsNode.setValue(bits);
            }
        }
    }

    /**
     * Returns the index version number for the 2dsphere index.
     *
     * @return the index version number for the 2dsphere index
     */
    public Integer getSphereIndexVersion() {
        // Only an Integer value is read. A Long or Double version reads as null.
        if (options.getFieldValue("2dsphereIndexVersion") instanceof Integer) {
            return (Integer) options.getFieldValue("2dsphereIndexVersion");
        }
        return null;
    }

    /**
     * Sets the index version number for the 2dsphere index.
     *
     * @param version the index version number for the 2dsphere index
     */
    public void setSphereIndexVersion(Integer version) {
        DocumentNode vers = options.getField("2dsphereIndexVersion");
        if (version == null) {
            options.removeNode(vers);
        } else {
            if (vers == null) {
                options.add(new DocumentNode("2dsphereIndexVersion", NUMBER_INT, version));
            } else {
                vers.setType(NUMBER_INT);
                vers.setValue(version);
            }
        }
    }

    /**
     * Returns the bucket size value for the {@code geoHaystack} index.
     *
     * @return the bucket size value for the {@code geoHaystack} index
     */
    public Double getBucketSize() {
        // Only a Double value is read. An integer bucket size reads as null.
        if (options.getFieldValue("bucketSize") instanceof Double) {
            return (Double) options.getFieldValue("bucketSize");
        }
        return null;
    }

    /**
     * Sets the bucket size for the {@code geoHaystack} index.
     *
     * @param size the bucket size for the {@code geoHaystack} index
     */
    public void setBucketSize(Double size) {
        DocumentNode bs = options.getField("bucketSize");
        if (size == null) {
            options.removeNode(bs);
        } else {
            if (bs == null) {
                options.add(new DocumentNode("bucketSize", NUMBER, size));
            } else {
                bs.setType(NUMBER);
                bs.setValue(size);
            }
        }
    }

    /**
     * Creates a {@code Collation} instance from the collation document of this instance.
     *
     * @return a new {@code Collation} instance, or null if no collation is set
     */
    public Collation toCollation() throws ConversionException {
        // No collation object means no collation, so this returns null instead of throwing.
        ObjectNode collation = getCollationDocument();
        if (collation == null) {
            return null;
        }
        // A ConversionException is raised here when the collation document cannot be turned into a
        // Collation.
        return CollationUtils.toCollation(DocumentValues.toBson(collation));
    }

    /**
     * Returns the collation document, or null if unset.
     *
     * @return the collation document, or null if unset
     */
    public ObjectNode getCollationDocument() {
        if (options.getField(COLLATION_KEY) instanceof ObjectNode) {
            return (ObjectNode) options.getField(COLLATION_KEY);
        }
        return null;
    }

    /**
     * Sets the partial filter expression.
     *
     * @param expression the partial filter expression
     */
    public void setPartialFilterExpression(Document2 expression) {
        // Null clears the partial filter expression.
        if (expression == null) {
            options.removeField(PARTIAL_FILTER_KEY);
            return;
        }

        ObjectNode filterNode = (ObjectNode) options.getField(PARTIAL_FILTER_KEY);
        // Any previous filter is removed before the new node is added, so only one filter field
        // exists.
        if (filterNode != null) {
            options.removeField(PARTIAL_FILTER_KEY);
        }

        filterNode = new ObjectNode(options, PARTIAL_FILTER_KEY);
        // The children of expression are added to the new filter node. The expression document
        // itself is not stored.
        expression.getChildren().forEach(filterNode::add);

        options.add(filterNode);
    }
    
    private Document partialFilterAsDocument() {
        if (options.getField(PARTIAL_FILTER_KEY) instanceof ObjectNode) {
            return DocumentValues.toBson((ObjectNode) options.getField(PARTIAL_FILTER_KEY));
        }
        return null;
    }

    /**
     * Returns the partial filter expression.
     *
     * @return the partial filter expression
     */
    public ObjectNode getPartialFilterExpression() {
        if (options.getField(PARTIAL_FILTER_KEY) instanceof ObjectNode) {
            return (ObjectNode) options.getField(PARTIAL_FILTER_KEY);
        }
        return null;
    }

    /**
     * Returns the storage engine document.
     *
     * @return the storage engine document
     */
    private Document storageEngineAsDocument() {
        if (options.getField("storageEngine") instanceof ObjectNode) {
            return DocumentValues.toBson((ObjectNode) options.getField("storageEngine"));
        }
        return null;
    }

    /**
     * Sets the collation from the given document.
     * 
     * @param collation the collation document
     */    
    public void setCollation(Document collation) {
        // The old collation is always removed first, so passing null clears it.
        options.removeField(COLLATION_KEY);

        if (collation != null) {
            ObjectNode colNode = new ObjectNode(COLLATION_KEY);
            Document2 converted = DocumentValues.fromBson(collation);
            // The converted document is renamed to the collation key before its value is taken for
            // the new node.
            converted.setName(COLLATION_KEY);
            colNode.setValue(converted.getValue());
            options.add(colNode);
        }
    }

    /**
     * Returns the {@code IndexOptions} associated with this instance.
     *
     * @return the {@code IndexOptions} associated with this instance
     */
    public IndexOptions toIndexOptions() throws ConversionException {

        // This builds a new IndexOptions from the current option values each time it is called.
        IndexOptions indexOptions = new IndexOptions();

        if (getName() != null) {
            indexOptions.name(getName());
        }

        // unique, sparse and background are always set explicitly, to false when absent. The
        // remaining options are set only when present.
        indexOptions.unique(isUnique());

        indexOptions.sparse(isSparse());
        if (getExpireAfterSeconds() != null) {
            indexOptions.expireAfter(getExpireAfterSeconds(), TimeUnit.SECONDS);
        }

        indexOptions.background(isBackground());

        if (getTextIndexVersion() != null) {
            indexOptions.textVersion(getTextIndexVersion());
        }

        if (getDefaultLanguage() != null) {
            indexOptions.defaultLanguage(getDefaultLanguage());
        }

        if (getLanguageOverride() != null) {
            indexOptions.languageOverride(getLanguageOverride());
        }

        // Weights are copied into a Document in list order, keeping each node's raw value.
        Collection weights = getWeights();
        if (weights != null && !weights.isEmpty()) {
            Document doc = new Document();
            for (DocumentNode dn : (Collection<DocumentNode>) weights) {
                doc.put(dn.getName(), dn.getValue());
            }
            indexOptions.weights(doc);
        }

        if (getMin() != null) {
            indexOptions.min(getMin());
        }
        if (getMax() != null) {
            indexOptions.max(getMax());
        }
        if (getBits() != null) {
            indexOptions.bits(getBits());
        }
        if (getSphereIndexVersion() != null) {
            indexOptions.sphereVersion(getSphereIndexVersion());
        }
        if (getBucketSize() != null) {
            indexOptions.bucketSize(getBucketSize());
        }

        Document filter = partialFilterAsDocument();
        // An empty partial filter is left out rather than sent as an empty document.
        if (filter != null && !filter.isEmpty()) {
            indexOptions.partialFilterExpression(filter);
        }

        // Any ConversionException from the collation conversion propagates to the caller.
        Collation collation = toCollation();
        if (collation != null) {
            indexOptions.collation(collation);
        }

        Document storageEngine = storageEngineAsDocument();
        // An empty storage engine document is left out, like an empty filter.
        if (storageEngine != null && !storageEngine.isEmpty()) {
            indexOptions.storageEngine(storageEngine);
        }

        return indexOptions;
    }
}
