package de.bravaria.examples.uci30.swing.view.binding;

import com.jgoodies.binding.value.ValueModel;

import javax.swing.DefaultListSelectionModel;

/**
 * A list selection model that writes its selected indices, as an int[], into a value model. The
 * value is written before any selection listener runs, so listeners read the current selection.
 */
public class MultiListSelectionAdapter extends DefaultListSelectionModel {

	private static final long serialVersionUID = 1L;

	private final ValueModel selectedIndicesHolder;

	public MultiListSelectionAdapter(ValueModel selectedIndicesHolder) {
		this.selectedIndicesHolder = selectedIndicesHolder;
	}

	@Override
	protected void fireValueChanged(int firstIndex, int lastIndex, boolean isAdjusting) {
		selectedIndicesHolder.setValue(getSelectedIndices());
		super.fireValueChanged(firstIndex, lastIndex, isAdjusting);
	}
}
