/*
 * Runs a JavaFX dialog in which the user picks a tax and a category and types a price and
 * quantity, mostly through keypad buttons. The init method must be called first: it fills both
 * combo boxes and resets the result. valider checks the input, fills the result and closes the
 * stage. The caller then reads getResult, where the last slot tells whether the user confirmed.
 * Each keypad method edits only the field that currently has focus.
 */
package com.telvozo.controllers;

import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.TaxInfo;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import javax.swing.JFrame;

public class diversController {

	private List<TaxInfo> taxes;
	private Stage stage;
	/**
	 * Slots: 0 the TaxInfo, 1 the price, 2 the item label, 3 the quantity, 4 whether the entry was
	 * confirmed.
	 */
	private Object[] result;
	@FXML
	TextField price, qtt;

	private ObservableList<TaxInfo> data;
	private ObservableList<CategoryInfo> dataCategories;
	private List<CategoryInfo> categories;

	@FXML
	ComboBox tvaCombo, categoryCombo;

	@SuppressWarnings("unchecked")
	public void init(Stage stage, List<TaxInfo> taxes, List<CategoryInfo> categories) {

		this.taxes = taxes;
		this.stage = stage;
		this.categories = categories;

		// Defaults stay in place if the stage closes without a valid valider, so a caller sees
		// result[4] false.
		result = new Object[5];
		result[0] = null;
		result[1] = 0.0;
		result[2] = null;
		result[3] = 0.0;// default qtt = 0.0;
		result[4] = false;
		data = FXCollections.observableArrayList(taxes);
		tvaCombo.setItems(data);
		// Only the tax gets a default; the category starts unselected, so valider refuses until
		// one is picked, and an empty tax list also leaves the tax null.
		tvaCombo.getSelectionModel().selectFirst();

		dataCategories = FXCollections.observableArrayList(categories);
		categoryCombo.setItems(dataCategories);
	}

	public void valider() {
		TaxInfo taxe = (TaxInfo) tvaCombo.getSelectionModel().getSelectedItem();
		CategoryInfo categorie = (CategoryInfo) categoryCombo.getSelectionModel().getSelectedItem();
		// Quantity is not required here; an empty quantity field becomes 0.0 below.
		if (taxe == null || categorie == null || price.getText().isEmpty()) {
			// afficher erreur
			new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Merci de preciser tous les champs.", 1500, NPosition.BOTTOM_RIGHT);
		} else {
			try {
				// Both numbers parse before the result changes.
				double prix = Double.parseDouble(price.getText());
				// Example: empty field gives 0.0, "2.5" gives 2.5.
				double quantite = Double.parseDouble(qtt.getText().isEmpty() ? "0.0" : qtt.getText());
				result[0] = taxe;
				result[1] = prix;
				// Example: a category named X gives the label "diver X".
				result[2] = "diver " + categorie.getName();
				result[3] = quantite;
				result[4] = true;
				stage.close();
			} catch (NumberFormatException e) {
				// Reached for text such as "1..2", which selectPoint allows; the result is left
				// untouched and the dialog stays open.
				new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Prix ou quantite invalide.", 1500, NPosition.BOTTOM_RIGHT);
			}
		}
	}

	/**
	 * Returns the same array that valider fills, not a copy.
	 */
	public Object[] getResult() {
		return result;
	}

	/**
	 * Each digit method appends its digit to whichever of the two fields is focused; select1 to
	 * select9 follow the same pattern.
	 */
	public void select0() {
		if (price.isFocused())
			price.setText(price.getText() + "0");
		if (qtt.isFocused())
			qtt.setText(qtt.getText() + "0");
	}

	public void select1() {
		if (price.isFocused())
			price.setText(price.getText() + "1");
		if (qtt.isFocused())
			qtt.setText(qtt.getText() + "1");
	}

	public void select2() {
		if (price.isFocused())
			price.setText(price.getText() + "2");
		if (qtt.isFocused())
			qtt.setText(qtt.getText() + "2");
	}

	public void select3() {
		if (price.isFocused())
			price.setText(price.getText() + "3");
		if (qtt.isFocused())
			qtt.setText(qtt.getText() + "3");
	}

	public void select4() {
		if (price.isFocused())
			price.setText(price.getText() + "4");
		if (qtt.isFocused())
			qtt.setText(qtt.getText() + "4");
	}

	public void select5() {
		if (price.isFocused())
			price.setText(price.getText() + "5");
		if (qtt.isFocused())
			qtt.setText(qtt.getText() + "5");
	}

	public void select6() {
		if (price.isFocused())
			price.setText(price.getText() + "6");
		if (qtt.isFocused())
			qtt.setText(qtt.getText() + "6");
	}

	public void select7() {
		if (price.isFocused())
			price.setText(price.getText() + "7");
		if (qtt.isFocused())
			qtt.setText(qtt.getText() + "7");
	}

	public void select8() {
		if (price.isFocused())
			price.setText(price.getText() + "8");
		if (qtt.isFocused())
			qtt.setText(qtt.getText() + "8");
	}

	public void select9() {
		if (price.isFocused())
			price.setText(price.getText() + "9");
		if (qtt.isFocused())
			qtt.setText(qtt.getText() + "9");
	}

	public void selectPoint() {
		// A point is added only after at least one character, so ".5" cannot be typed, but further
		// points are not blocked.
		if (price.isFocused() && price.getText().length() >= 1)
			price.setText(price.getText() + ".");
		if (qtt.isFocused() && qtt.getText().length() >= 1)
			qtt.setText(qtt.getText() + ".");
	}

	public void selectBack() {
		// The length check leaves an empty field alone, since substring(0, -1) would throw.
		if (price.isFocused() && price.getText().length() >= 1)
			price.setText(price.getText().substring(0, price.getText().length() - 1));
		if (qtt.isFocused() && qtt.getText().length() >= 1)
			qtt.setText(qtt.getText().substring(0, qtt.getText().length() - 1));
	}
}
