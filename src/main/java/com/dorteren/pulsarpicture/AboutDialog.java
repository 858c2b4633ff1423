/*
 * Builds a modal, fixed-size about box with a stack of centered labels above a strip holding one
 * close button. The constructor wires the panels, fills every text through Global.getResourceText,
 * sizes the window to that text and centers it on the screen. Pressing the close button, or Enter
 * as the default button, routes through one shared action handler that hides the dialog.
 */
package com.dorteren.pulsarpicture;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Информация о программе.
 *
 */
class AboutDialog
   extends JDialog
{
   private static final long serialVersionUID = -1004065005048556566L;

   /**
    * Each component is created with the instance, so the create methods only configure and place
    * them and may run in any order before pack().
    */
   private JPanel                   mainPanel       = new JPanel();
   private JPanel                   infoPanel0      = new JPanel();
   private JLabel                   manufacturerLabel = new JLabel();
   private JLabel                   programLabel1   = new JLabel();
   private JLabel                   programLabel2   = new JLabel();
   private JLabel                   versionLabel    = new JLabel();
   private JLabel                   cityLabel       = new JLabel();
   private JPanel                   buttonsPanel0   = new JPanel();
   private JButton                  closeButton     = new JButton();
   
   /**
    * Окно о программе.
    * @param frame - родительское окно для данного.
    */
   public AboutDialog(Frame frame)
   {
      // The frame becomes the owner, so the dialog stays tied to that window.
      super(frame);
      
      // setup main panel
      setContentPane(mainPanel);
      // Being modal, a caller's setVisible(true) blocks until the dialog is hidden again.
      setModal(true);
      setResizable(false);

      // create dialog and sub dialogs
      createMainPanel();
      // set default button
      this.getRootPane().setDefaultButton(closeButton);
      // The texts must be set before pack(), because pack sizes each label from its current text;
      // empty labels would leave the window too small.
      useLanguage();
      
      pack();
      
      // set dialog location on the screen center
      
      final Dimension SCREEN_SIZE = Toolkit.getDefaultToolkit().getScreenSize();
      // The cast applies to the difference before the integer halving: a 1920x1080 screen and a
      // 400x300 dialog give x = 760 and y = 390. A dialog larger than the screen gets a negative
      // offset.
      int x = (int)(SCREEN_SIZE.getWidth() - getWidth()) / 2;
      int y = (int)(SCREEN_SIZE.getHeight() - getHeight()) / 2;
      this.setLocation(x, y);
   }


   private void createMainPanel()
   {
      // create layout
      mainPanel.setLayout(new BorderLayout());
      // add children
      mainPanel.add(infoPanel0, BorderLayout.CENTER);
      mainPanel.add(buttonsPanel0, BorderLayout.SOUTH);
      // create children
      createInfoPanel0();
      createButtonsPanel0();
   }
   

   private void createInfoPanel0()
   {
      // set margins
      infoPanel0.setBorder(
               new EmptyBorder(
                        /*top*/    8, 
                        /*left*/  20, 
                        /*bottom*/ 8, 
                        /*right*/ 20));
      // create layout
      infoPanel0.setLayout(new BzCenterLayout());
      // add children
      infoPanel0.add(manufacturerLabel);
      // Add order sets the vertical order, and the one-pixel struts add small gaps between label
      // groups.
      infoPanel0.add(Box.createVerticalStrut(1));
      infoPanel0.add(programLabel1);
      infoPanel0.add(programLabel2);
      infoPanel0.add(Box.createVerticalStrut(1));
      infoPanel0.add(versionLabel);
      infoPanel0.add(Box.createVerticalStrut(1));
      // Two struts in a row give the city line a two-pixel gap instead of one.
      infoPanel0.add(Box.createVerticalStrut(1));
      infoPanel0.add(cityLabel);
      // create children
      createManufacturerLabel();
      createProgramLabel1();
      createProgramLabel2();
      createVersionLabel();
      createCityLabel();
   }
   
   
   private void createManufacturerLabel()
   {
      // The centered X alignment lets a layout that honors alignment line the labels up on their
      // middles, and CENTER centers the text within each label.
      manufacturerLabel.setAlignmentX(0.5f);
      manufacturerLabel.setHorizontalAlignment(
               SwingConstants.CENTER);
      manufacturerLabel.setForeground(
               new Color(80, 80, 128));
      // Style 0 is Font.PLAIN; the same code appears on the version and city labels.
      manufacturerLabel.setFont(new Font("Serif", 0, 18));
   }

   
   private void createProgramLabel1()
   {
      programLabel1.setAlignmentX(0.5f);
      programLabel1.setHorizontalAlignment(
               SwingConstants.CENTER);
      programLabel1.setForeground(
               new Color(128, 0, 0));
      // Style 1 is Font.BOLD; the two program lines share the dark red color and differ only in
      // size, 28 against 16.
      programLabel1.setFont(new Font("Serif", 1, 28));
   }

   
   private void createProgramLabel2()
   {
      programLabel2.setAlignmentX(0.5f);
      programLabel2.setHorizontalAlignment(
               SwingConstants.CENTER);
      programLabel2.setForeground(
               new Color(128, 0, 0));
      programLabel2.setFont(new Font("Serif", 1, 16));
   }

   
   private void createVersionLabel()
   {
      versionLabel.setAlignmentX(0.5f);
      versionLabel.setHorizontalAlignment(
               SwingConstants.CENTER);
      versionLabel.setForeground(
               new Color(80, 80, 128));
      versionLabel.setFont(new Font("Serif", 0, 12));
   }
   
   
   private void createCityLabel()
   {
      cityLabel.setAlignmentX(0.5f);
      cityLabel.setHorizontalAlignment(
               SwingConstants.CENTER);
      cityLabel.setForeground(
               new Color(80, 80, 128));
      cityLabel.setFont(new Font("Serif", 0, 12));
   }
   
   
   private void createButtonsPanel0()
   {
      BzBorder bzBorder = new BzBorder();
      // The raised bevel frames the button strip. The empty border inside it keeps an
      // 8-pixel gap around the button.
      bzBorder.setOuterBevelType(BzBorder.RAISED);
      EmptyBorder emptyBorder = new EmptyBorder(8, 8, 8, 8); 
      buttonsPanel0.setBorder(BorderFactory.createCompoundBorder(bzBorder, emptyBorder));
      
      // A default FlowLayout centers the lone button horizontally.
      buttonsPanel0.setLayout(new FlowLayout());
      buttonsPanel0.add(closeButton);
      
      createButton(closeButton);
   }


   private void createButton(
            final JButton button)
   {
      // The listener holds no logic of its own; it forwards to one handler that tells buttons
      // apart by event source.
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

      // Only the close button is registered, so any other source falls through and does nothing.
      if(source == closeButton) {
         closeButton_actionPerformed(event);
      }
   }


   /**
    * Пользователь хочет закрыть диалог.
    * @param event - информация об этом событии
    */
   private void closeButton_actionPerformed(ActionEvent event)
   {
      // Hiding rather than disposing keeps the built components, so the same instance can be shown
      // again.
      setVisible(false);
   }

   
   /**
    * Задать надписи в зависимости от языка.
    */
   private void useLanguage()
   {
      // Each number is a resource key; the title and button use their own keys, and the labels
      // take theirs in the order they appear on screen.
      setTitle(Global.getResourceText(1400));
      closeButton.setText(Global.getResourceText(1002));
      manufacturerLabel.setText(Global.getResourceText(1401));
      programLabel1.setText(Global.getResourceText(1402));
      programLabel2.setText(Global.getResourceText(1406));
      versionLabel.setText(Global.getResourceText(1403));
      cityLabel.setText(Global.getResourceText(1405));
   }

}
