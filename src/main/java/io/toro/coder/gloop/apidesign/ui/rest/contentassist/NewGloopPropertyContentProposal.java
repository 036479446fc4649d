/*
 * A base for "Add Property" proposals that fixes the add icon, label, description, key and sort
 * key. Subclasses choose only the category and priority.
 */
package io.toro.coder.gloop.apidesign.ui.rest.contentassist;

import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;

public abstract class NewGloopPropertyContentProposal extends
		RestApiContentProposal {
	public NewGloopPropertyContentProposal(String category, int priority) {
		super("Add Property", CoderUIPlugin.getImage(Images.ADD),
				"Creates a new property in the service", "add property",
				category, priority, "add property");
	}
}
