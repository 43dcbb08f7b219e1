-- Demo data: workflow WFOPA, the code the command-line mains default to.

insert into twf (wfcode, wfname, findnewflow) values ('WFOPA', 'Quotation approval', '0');

insert into trole (roleid, rolename, split, accept, supflag) values
  ('R1', 'Sales officer', '0', 0, null),
  ('R2', 'Underwriter', '0', 0, null),
  ('R3', 'Approval committee', '1', 2, null),
  ('R4', 'Manager', '0', 0, null);

insert into tuser (userid, username, email, groupname, supervisor) values
  ('TSO', 'Sales officer', 'tso@mail.example', null, 'ARP'),
  ('ARP', 'Underwriter', 'arp@mail.example', null, 'MGR'),
  ('KSE', 'Committee member K', 'kse@mail.example', null, 'MGR'),
  ('SMT', 'Committee member S', 'smt@mail.example', null, 'MGR'),
  ('MGR', 'Manager', 'mgr@mail.example', null, null);

insert into trus (roleid, userid) values
  ('R1', 'TSO'), ('R2', 'ARP'), ('R3', 'KSE'), ('R3', 'SMT'), ('R4', 'MGR');

-- WFBIG and WFSMALL are chosen by the quotation's SumInsured; WFCOM is the console's default
-- group and WFDUMMY the fallback of a quotation with no group yet.
insert into thrg (hierarchygroup, commandcode, description, priority) values
  ('WFBIG', 'CMDBIG', 'Sum insured over 1,000,000', 1),
  ('WFSMALL', 'CMDSMALL', 'Sum insured up to 1,000,000', 2),
  ('WFCOM', null, 'Common approval', 3),
  ('WFDUMMY', null, 'All roles', 9);

insert into twfg (wfcode, hierarchygroup) values
  ('WFOPA', 'WFBIG'), ('WFOPA', 'WFSMALL'), ('WFOPA', 'WFCOM'), ('WFOPA', 'WFDUMMY');

insert into thr (hierarchygroup, stepid, roleid, secondline) values
  ('WFBIG', 1, 'R1', null), ('WFBIG', 2, 'R2', null), ('WFBIG', 3, 'R3', null), ('WFBIG', 4, 'R4', null),
  ('WFSMALL', 1, 'R1', null), ('WFSMALL', 2, 'R2', null), ('WFSMALL', 3, 'R4', null),
  ('WFCOM', 1, 'R1', null), ('WFCOM', 2, 'R2', null), ('WFCOM', 3, 'R3', null),
  ('WFDUMMY', 1, 'R1', null), ('WFDUMMY', 2, 'R2', null), ('WFDUMMY', 3, 'R3', null), ('WFDUMMY', 4, 'R4', null);

insert into tcommand (commandcode, expressionary) values
  ('CMDBIG', 'C001'),
  ('CMDSMALL', 'C002');

insert into tcondition (condid, fieldvalidate, operator, fieldvalue) values
  ('C001', 'SumInsured', '>', '1000000'),
  ('C002', 'SumInsured', '<=', '1000000');

insert into taction (action, actionname, type) values
  ('01', 'Create', 'S'),
  ('02', 'Send', 'S'),
  ('03', 'Resubmit', 'S'),
  ('04', 'Approve', 'P'),
  ('06', 'Note', '0'),
  ('07', 'Close', 'D'),
  ('08', 'Return', 'R'),
  ('09', 'Reject', 'J');

insert into taps (status, statusname) values
  ('010', 'Draft'),
  ('020', 'Submitted'),
  ('030', 'Under approval'),
  ('100', 'Finished'),
  ('300', 'Approved'),
  ('800', 'Returned'),
  ('900', 'Rejected'),
  ('910', 'Closed');

-- flowid names a flow of WFOPA in workflow_config.xml
insert into tstep (wfcode, step, action, nextstep, joinstep, flowid) values
  ('WFOPA', '010', '01', '020', null, '1'),
  ('WFOPA', '020', '02', '030', null, '1'),
  ('WFOPA', '020', '07', null, null, '5'),
  ('WFOPA', '020', '08', '010', null, '3'),
  ('WFOPA', '020', '09', null, null, '4'),
  ('WFOPA', '030', '03', '030', null, '1'),
  ('WFOPA', '030', '04', '030', null, '2'),
  ('WFOPA', '030', '06', '030', null, null),
  ('WFOPA', '030', '07', null, null, '5'),
  ('WFOPA', '030', '08', '010', null, '3'),
  ('WFOPA', '030', '09', null, null, '4');

-- the manager is on leave from yesterday for a month; SMT stands in
insert into tleave (serialid, leaveuserid, effdate, enddate) values
  (1, 'MGR', curdate() - interval 1 day, curdate() + interval 30 day);
insert into tdleave (serialid, userid) values (1, 'SMT');

insert into tmailconfig (mailserver, fromaddr) values ('localhost', 'workflow@mail.example');

insert into tmailcontent (mailcode, fromaddr, toaddr, ccaddr, bccaddr, mailsubject, mailcontent) values
  ('M001', 'workflow@mail.example', 'tso@mail.example', 'arp@mail.example', null,
   'Quotation created', 'A quotation is waiting for you.'),
  ('M002', 'workflow@mail.example', 'arp@mail.example,kse@mail.example', null, 'mgr@mail.example',
   'Quotation sent for approval', 'Please approve the quotation.'),
  ('M003', 'workflow@mail.example', 'smt@mail.example', null, null,
   'Quotation approved', 'The quotation is approved.');
