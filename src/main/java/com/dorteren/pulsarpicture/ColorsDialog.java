/*
 * A modal dialog that edits two colours with a single colour chooser. The radio buttons pick which
 * colour the chooser edits: picking one loads that colour into the chooser, and every later change
 * in the chooser is written back to the colour that is picked. The dialog works on copies taken
 * from Global when it is built. OK copies them into Global and saves the settings, while Cancel
 * only hides the dialog and leaves Global unchanged.
 */
package com.dorteren.pulsarpicture;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Choice of the picture's foreground and background colors.
 *
 */
class ColorsDialog
   extends JDialog
{
   private static final long serialVersionUID = 5274903362281609127L;

   private JPanel                   mainPanel       = new JPanel();
   private JPanel                   choicePanel0    = new JPanel();
   private JRadioButton             foregroundRadioButton = new JRadioButton();
   private JRadioButton             backgroundRadioButton = new JRadioButton();
   private JColorChooser            colorChooser    = new JColorChooser();
   private JPanel                   buttonsPanel0   = new JPanel();
   private JButton                  okButton        = new JButton();
   private JButton                  cancelButton    = new JButton();
   /**
    * These are working copies; Global changes only in okButton_actionPerformed.
    */
   private Color                    foregroundColor = Global.foregroundImageColor;
   private Color                    backgroundColor = Global.backgroundImageColor;

   /**
    * Colors dialog.
    * @param frame - the parent window.
    */
   public ColorsDialog(Frame frame)
   {
      super(frame);

      setContentPane(mainPanel);
      setModal(true);
      setResizable(false);

      // The components are built and their texts set before pack, so pack sizes the dialog to the
      // texts of the chosen language.
      createMainPanel();
      this.getRootPane().setDefaultButton(okButton);
      useLanguage();
      pack();

      final Dimension SCREEN_SIZE = Toolkit.getDefaultToolkit().getScreenSize();
      // The dialog is centred on the screen, not over its parent frame.
      int x = (int)(SCREEN_SIZE.getWidth() - getWidth()) / 2;
      int y = (int)(SCREEN_SIZE.getHeight() - getHeight()) / 2;
      this.setLocation(x, y);
   }


   private void createMainPanel()
   {
      mainPanel.setLayout(new BorderLayout());
      mainPanel.add(choicePanel0, BorderLayout.NORTH);
      mainPanel.add(colorChooser, BorderLayout.CENTER);
      mainPanel.add(buttonsPanel0, BorderLayout.SOUTH);
      createChoicePanel0();
      createColorChooser();
      createButtonsPanel0();
   }


   private void createChoicePanel0()
   {
      choicePanel0.setBorder(new EmptyBorder(8, 8, 8, 8));
      choicePanel0.setLayout(new FlowLayout());
      choicePanel0.add(foregroundRadioButton);
      choicePanel0.add(backgroundRadioButton);

      ButtonGroup group = new ButtonGroup();
      group.add(foregroundRadioButton);
      group.add(backgroundRadioButton);
      // The foreground button starts selected, which matches createColorChooser loading
      // foregroundColor first.
      foregroundRadioButton.setSelected(true);

      createButton(foregroundRadioButton);
      createButton(backgroundRadioButton);
   }


   private void createColorChooser()
   {
      // The colour is set before the listener is added, so this first load writes nothing back.
      colorChooser.setColor(foregroundColor);
      // Every change of the chooser goes to the color whose radio button is selected.
      colorChooser.getSelectionModel().addChangeListener(new ChangeListener()
      {
         @Override
         public void stateChanged(ChangeEvent e)
         {
            colorChooser_stateChanged(e);
         }
      });
   }


   private void createButtonsPanel0()
   {
      BzBorder bzBorder = new BzBorder();
      bzBorder.setOuterBevelType(BzBorder.RAISED);
      EmptyBorder emptyBorder = new EmptyBorder(8, 8, 8, 8);
      buttonsPanel0.setBorder(BorderFactory.createCompoundBorder(bzBorder, emptyBorder));

      buttonsPanel0.setLayout(new FlowLayout());
      buttonsPanel0.add(okButton);
      buttonsPanel0.add(cancelButton);

      createButton(okButton);
      createButton(cancelButton);
   }


   /**
    * The parameter is an AbstractButton because both the radio buttons and the push buttons use
    * this one listener.
    */
   private void createButton(
            final AbstractButton button)
   {
      button.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            button_actionPerformed(e);
         }
      });
   }


   private void button_actionPerformed(ActionEvent event)
   {
      Object source = event.getSource();

      if(source == foregroundRadioButton) {
         // By the time the action fires, the clicked radio button is already selected, so the
         // change event that setColor raises writes the loaded colour back into its own slot. A
         // colour equal to the chooser's current one raises no event.
         colorChooser.setColor(foregroundColor);
      }
      if(source == backgroundRadioButton) {
         colorChooser.setColor(backgroundColor);
      }
      if(source == okButton) {
         okButton_actionPerformed(event);
      }
      if(source == cancelButton) {
         setVisible(false);
      }
   }


   private void colorChooser_stateChanged(ChangeEvent event)
   {
      // Whichever colour's radio button is selected takes each change from the chooser.
      if(foregroundRadioButton.isSelected())
         foregroundColor = colorChooser.getColor();
      else
         backgroundColor = colorChooser.getColor();
   }


   /**
    * The chosen colors become the picture's and are stored.
    * @param event - information about this event
    */
   private void okButton_actionPerformed(ActionEvent event)
   {
      Global.foregroundImageColor = foregroundColor;
      Global.backgroundImageColor = backgroundColor;
      // Global.save writes all the settings, not only the two colours.
      Global.save();
      setVisible(false);
   }


   /**
    * Sets the texts of the chosen language.
    */
   private void useLanguage()
   {
      // Resource ids 1006 and 1001 are the same ones LanguageDialog uses for its OK and Cancel
      // buttons.
      setTitle(Global.getResourceText(1500));
      foregroundRadioButton.setText(Global.getResourceText(1501));
      backgroundRadioButton.setText(Global.getResourceText(1502));
      okButton.setText(Global.getResourceText(1006));
      cancelButton.setText(Global.getResourceText(1001));
   }

}
