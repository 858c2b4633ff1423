/*
 * A modal dialog for choosing the language file, with two radio buttons preselected from the file
 * name Global.languageResource currently holds. OK stores the chosen file name in
 * Global.languageResource and saves all the settings, while Cancel only hides the dialog. Its own
 * texts are set once at construction, in the language that was active then.
 */
package com.dorteren.pulsarpicture;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

/**
 * Choice of the language of the program's texts.
 *
 */
class LanguageDialog
   extends JDialog
{
   private static final long serialVersionUID = -3811437528309651482L;

   /** Language files shipped at the classpath root. */
   static final String              ENGLISH_FILE    = "english.txt";
   /**
    * The file names are compared with Global.languageResource's file name to decide which button
    * starts selected.
    */
   static final String              RUSSIAN_FILE    = "russian.txt";

   private JPanel                   mainPanel       = new JPanel();
   private JPanel                   choicePanel0    = new JPanel();
   private JRadioButton             englishRadioButton = new JRadioButton();
   private JRadioButton             russianRadioButton = new JRadioButton();
   private JPanel                   buttonsPanel0   = new JPanel();
   private JButton                  okButton        = new JButton();
   private JButton                  cancelButton    = new JButton();

   /**
    * Language dialog.
    * @param frame - the parent window.
    */
   public LanguageDialog(Frame frame)
   {
      super(frame);

      setContentPane(mainPanel);
      setModal(true);
      setResizable(false);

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
      mainPanel.add(choicePanel0, BorderLayout.CENTER);
      mainPanel.add(buttonsPanel0, BorderLayout.SOUTH);
      createChoicePanel0();
      createButtonsPanel0();
   }


   private void createChoicePanel0()
   {
      // The left and right padding is wider than the top and bottom padding.
      choicePanel0.setBorder(new EmptyBorder(8, 20, 8, 20));
      // BzCenterLayout stacks the two radio buttons as a centred column.
      choicePanel0.setLayout(new BzCenterLayout());
      choicePanel0.add(englishRadioButton);
      choicePanel0.add(russianRadioButton);

      ButtonGroup group = new ButtonGroup();
      group.add(englishRadioButton);
      group.add(russianRadioButton);
      // Any file name other than RUSSIAN_FILE, including an unexpected value from the settings,
      // leaves English selected.
      boolean russian = RUSSIAN_FILE.equals(Global.languageResource.getFileName());
      russianRadioButton.setSelected(russian);
      englishRadioButton.setSelected(!russian);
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


   private void createButton(
            final JButton button)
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

      if(source == okButton) {
         okButton_actionPerformed(event);
      }
      if(source == cancelButton) {
         setVisible(false);
      }
   }


   /**
    * The chosen language file becomes the program's and is stored; the caller reloads it.
    * @param event - information about this event
    */
   private void okButton_actionPerformed(ActionEvent event)
   {
      Global.languageResource.setFileName(
               russianRadioButton.isSelected() ? RUSSIAN_FILE : ENGLISH_FILE);
      // The file name is set before Global.save, so the new language is what gets written; save
      // writes every other setting too.
      Global.save();
      setVisible(false);
   }


   /**
    * Sets the texts of the chosen language.
    */
   private void useLanguage()
   {
      setTitle(Global.getResourceText(1600));
      englishRadioButton.setText(Global.getResourceText(1601));
      russianRadioButton.setText(Global.getResourceText(1602));
      // Resource ids 1006 and 1001 are shared with ColorsDialog's OK and Cancel buttons.
      okButton.setText(Global.getResourceText(1006));
      cancelButton.setText(Global.getResourceText(1001));
   }

}
