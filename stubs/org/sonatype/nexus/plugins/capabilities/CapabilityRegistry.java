// Stand-in for the host (capability registry): the host program is not served here.
package org.sonatype.nexus.plugins.capabilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.io.Files;
import org.sonatype.nexus.capability.support.CapabilityDescriptorSupport;
import org.sonatype.nexus.capability.support.CapabilitySupport;

/**
 * Holds the capabilities, validates each with its type's descriptor, and keeps them in a
 * properties file that a user may edit while the host is stopped: {@code <n>.type},
 * {@code <n>.enabled} and {@code <n>.property.<key>}.
 */
public class CapabilityRegistry
{
  private static final String PROPERTY = ".property.";

  private final File file;

  private final Map<CapabilityType, CapabilityDescriptorSupport> descriptors = new HashMap<>();

  private final Map<CapabilityType, Supplier<? extends CapabilitySupport<?>>> factories = new HashMap<>();

  private final List<CapabilityReference> references = new CopyOnWriteArrayList<>();

  public CapabilityRegistry(final File file) {
    this.file = file;
  }

  /**
   * Host side: makes a type known, with the factory of its capabilities.
   */
  public void addType(final CapabilityDescriptorSupport descriptor,
                      final Supplier<? extends CapabilitySupport<?>> factory)
  {
    descriptors.put(descriptor.type(), descriptor);
    factories.put(descriptor.type(), factory);
  }

  /**
   * Host side: loads and validates the stored capabilities.
   */
  public void load() throws IOException {
    if (!file.exists()) {
      return;
    }
    Properties stored = new Properties();
    try (InputStream in = new FileInputStream(file)) {
      stored.load(in);
    }
    TreeSet<Integer> ids = new TreeSet<>();
    for (String key : stored.stringPropertyNames()) {
      ids.add(Integer.valueOf(key.substring(0, key.indexOf('.'))));
    }
    for (Integer id : ids) {
      Map<String, String> properties = new HashMap<>();
      for (String key : stored.stringPropertyNames()) {
        if (key.startsWith(id + PROPERTY)) {
          properties.put(key.substring((id + PROPERTY).length()), stored.getProperty(key));
        }
      }
      create(CapabilityType.capabilityType(stored.getProperty(id + ".type")),
          Boolean.parseBoolean(stored.getProperty(id + ".enabled")), properties);
    }
  }

  public Collection<CapabilityReference> get(final Predicate<CapabilityReference> filter) {
    return ImmutableList.copyOf(Iterables.filter(references, filter));
  }

  /**
   * Adds a capability; an invalid one is refused with the validator's messages.
   */
  public CapabilityReference add(final CapabilityType type,
                                 final boolean enabled,
                                 final String notes,
                                 final Map<String, String> properties) throws IOException
  {
    // The notes argument is dropped and never stored in this stub, whereas the host's registry
    // keeps notes with each capability.
    CapabilityReference reference = create(type, enabled, properties);
    save();
    return reference;
  }

  public void remove(final CapabilityReference reference) throws IOException {
    references.remove(reference);
    save();
  }

  private CapabilityReference create(final CapabilityType type,
                                     final boolean enabled,
                                     final Map<String, String> properties)
  {
    CapabilityDescriptorSupport descriptor = descriptors.get(type);
    Preconditions.checkArgument(descriptor != null, "Unknown capability type %s", type);
    Map<String, String> copy = properties == null ? new HashMap<String, String>() : new HashMap<>(properties);
    ValidationResult result = descriptor.validator().validate(copy);
    Preconditions.checkArgument(result.isValid(), "Invalid %s: %s", type, Joiner.on("; ").join(result.violations()));
    CapabilityReference reference =
        new CapabilityReference(new CapabilityContext(type, enabled, copy, factories.get(type).get()));
    references.add(reference);
    return reference;
  }

  private void save() throws IOException {
    Properties stored = new Properties();
    int id = 0;
    for (CapabilityReference reference : references) {
      id++;
      CapabilityContext context = reference.context();
      stored.setProperty(id + ".type", context.type().toString());
      stored.setProperty(id + ".enabled", String.valueOf(context.enabled));
      for (Map.Entry<String, String> property : context.properties().entrySet()) {
        stored.setProperty(id + PROPERTY + property.getKey(), property.getValue());
      }
    }
    Files.createParentDirs(file);
    try (OutputStream out = new FileOutputStream(file)) {
      stored.store(out, "capabilities");
    }
  }
}
