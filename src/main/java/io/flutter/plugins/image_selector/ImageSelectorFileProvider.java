/*
 * Declares a FileProvider subclass that adds nothing to FileProvider.
 */
package io.flutter.plugins.image_selector;

import androidx.core.content.FileProvider;

public class ImageSelectorFileProvider extends FileProvider {
}
